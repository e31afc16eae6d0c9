// The stand-in Minecraft server: a connected player, whose actions call the events a real server calls.
package standin;

import com.evrerio.event.PlayerKnockbackEvent;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Getter;
import lombok.Setter;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChatTabCompleteEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public final class StandInPlayer implements Player {

    private static final AtomicInteger ENTITY_IDS = new AtomicInteger();

    private final StandInServer server;
    @Getter private final String name;
    @Getter private final UUID uniqueId;
    @Getter private final int entityId = ENTITY_IDS.incrementAndGet();
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final Set<PotionEffectType> potionEffects = ConcurrentHashMap.newKeySet();
    /**
     * The lines this player was sent, colour codes stripped.
     */
    @Getter private final List<String> messages = new CopyOnWriteArrayList<>();
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(BaseComponent... components) {
            StandInPlayer.this.sendMessage(TextComponent.toLegacyText(components));
        }
    };
    /**
     * Replaced, never changed in place, since packet threads read it.
     */
    private volatile Location location;
    private volatile Vector velocity = new Vector();
    @Getter @Setter private volatile int ping;
    @Getter @Setter private volatile GameMode gameMode = GameMode.SURVIVAL;
    @Getter @Setter private volatile boolean op;
    @Setter private volatile boolean allowFlight;
    @Getter private volatile boolean dead;
    @Getter private volatile boolean online = true;
    /**
     * The final reason of the kick that disconnected this player, or null.
     */
    @Getter private volatile String kickReason;

    StandInPlayer(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        // Bukkit's offline-mode UUID for the name
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    /**
     * Calls the event and returns whether it went through, that is, was not cancelled.
     */
    private boolean call(Event event) {
        server.getPluginManager().callEvent(event);
        return !(event instanceof Cancellable cancellable && cancellable.isCancelled());
    }

    // Actions: each runs on the server thread and calls the events a real server calls.

    /**
     * Calls PlayerQuitEvent, then the player is gone.
     */
    public void quit() {
        server.sync(this::leave);
    }

    private void leave() {
        call(new PlayerQuitEvent(this));
        online = false;
        server.removePlayer(this);
    }

    /**
     * Calls PlayerKickEvent; unless it is cancelled the player leaves with the event's reason.
     */
    @Override
    public void kickPlayer(String message) {
        server.sync(() -> {
            PlayerKickEvent event = new PlayerKickEvent(this, message);
            if (call(event)) {
                kickReason = event.getReason();
                leave();
            }
        });
    }

    /**
     * Moves to the position, keeping yaw and pitch, through PlayerMoveEvent. A cancelled move
     * leaves the player where it was; returns whether it moved.
     */
    public boolean move(double x, double y, double z) {
        return server.sync(() -> moveTo(new PlayerMoveEvent(this, location.clone(),
                new Location(location.getWorld(), x, y, z, location.getYaw(), location.getPitch()))));
    }

    /**
     * Turns the head, without an event.
     */
    public void look(float yaw, float pitch) {
        server.sync(() -> {
            // A real server also calls PlayerMoveEvent for a large enough turn of the head.
            location = new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(), yaw, pitch);
        });
    }

    /**
     * Through PlayerTeleportEvent; returns whether the player was teleported.
     */
    public boolean teleport(Location to) {
        // Goes ahead for a dead player too; CraftBukkit's teleport returns false when the player's
        // health is 0.
        return server.sync(() -> moveTo(new PlayerTeleportEvent(this, location.clone(), to.clone())));
    }

    private boolean moveTo(PlayerMoveEvent event) {
        if (!call(event)) {
            return false;
        }
        location = event.getTo().clone();
        return true;
    }

    /**
     * Applies a velocity through PlayerVelocityEvent, which may cancel it.
     */
    public void velocity(Vector velocity) {
        server.sync(() -> {
            if (call(new PlayerVelocityEvent(this, velocity.clone()))) {
                this.velocity = velocity.clone();
            }
        });
    }

    /**
     * A hit's knockback: PlayerKnockbackEvent, then the velocity as in velocity(Vector).
     */
    public void knockback(double dx, double dy, double dz) {
        server.sync(() -> {
            call(new PlayerKnockbackEvent(this, dx, dy, dz));
            velocity(new Vector(dx, dy, dz));
        });
    }

    public void die() {
        server.sync(() -> {
            dead = true;
            call(new PlayerDeathEvent(this));
        });
    }

    /**
     * Back at the world's spawn through PlayerRespawnEvent.
     */
    public void respawn() {
        server.sync(() -> {
            call(new PlayerRespawnEvent(this));
            dead = false;
            velocity = new Vector();
            location = server.getWorld().getSpawnLocation();
        });
    }

    /**
     * Through EntityShootBowEvent; returns whether the shot went through.
     */
    public boolean shootBow(float force) {
        return server.sync(() -> call(new EntityShootBowEvent(this, force)));
    }

    public void tabComplete(String message) {
        server.sync(() -> call(new PlayerChatTabCompleteEvent(this, message)));
    }

    /**
     * Runs a command line, without the slash, as this player.
     */
    public boolean command(String line) {
        return server.dispatchCommand(this, line);
    }

    // Plain setters, without events, beside those on the fields.

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public void addPotionEffect(PotionEffectType type) {
        potionEffects.add(type);
    }

    public void setLocation(Location location) {
        this.location = location.clone();
    }

    // The Bukkit API.

    /**
     * Printed as "[NAME] message" and kept, colour codes stripped.
     */
    @Override
    public void sendMessage(String message) {
        String text = ChatColor.stripColor(message);
        messages.add(text);
        System.out.println("[" + name + "] " + text);
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    /**
     * An operator holds every permission.
     */
    @Override
    public boolean hasPermission(String name) {
        // Unlike Bukkit, where an operator still lacks a permission whose declared default is
        // false unless it is given.
        return op || permissions.contains(name);
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return potionEffects.contains(type);
    }

    @Override
    public boolean getAllowFlight() {
        // Independent of game mode here; on a real server creative or spectator mode turns flight
        // on.
        return allowFlight;
    }

    @Override
    public Entity getVehicle() {
        // Always null: players never ride here.
        return null;
    }
}
