// The stand-in Minecraft server: a connected player. Its actions run on the server thread and call the
// events a real server calls; what it is sent is printed as "[NAME] message" and kept.
package standin;

import com.evrerio.event.PlayerKnockbackEvent;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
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
    private final String name;
    private final UUID uniqueId;
    private final int entityId = ENTITY_IDS.incrementAndGet();
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final Set<PotionEffectType> potionEffects = ConcurrentHashMap.newKeySet();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(BaseComponent... components) {
            receive(TextComponent.toLegacyText(components));
        }
    };
    /**
     * Replaced, never changed in place, since packet threads read it.
     */
    private volatile Location location;
    private volatile Vector velocity = new Vector();
    private volatile int ping;
    private volatile GameMode gameMode = GameMode.SURVIVAL;
    private volatile boolean op;
    private volatile boolean allowFlight;
    private volatile boolean dead;
    private volatile boolean online = true;
    private volatile String kickReason;

    StandInPlayer(StandInServer server, String name, Location location) {
        this.server = server;
        this.name = name;
        // Bukkit's offline-mode UUID for the name
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    private void call(Event event) {
        server.getPluginManager().callEvent(event);
    }

    private void receive(String legacyText) {
        String text = ChatColor.stripColor(legacyText);
        messages.add(text);
        System.out.println("[" + name + "] " + text);
    }

    /**
     * The lines this player was sent, colour codes stripped.
     */
    public List<String> getMessages() {
        return Collections.unmodifiableList(messages);
    }

    /**
     * The final reason of the kick that disconnected this player, or null.
     */
    public String getKickReason() {
        return kickReason;
    }

    void setOffline() {
        online = false;
    }

    // Actions: each runs on the server thread and calls the events a real server calls.

    /**
     * Calls PlayerQuitEvent, then the player is gone.
     */
    public void quit() {
        server.sync(() -> {
            call(new PlayerQuitEvent(this));
            server.removePlayer(this);
        });
    }

    /**
     * Calls PlayerKickEvent; unless it is cancelled the player is disconnected with the event's
     * reason, which, as on a real server, also calls PlayerQuitEvent.
     */
    @Override
    public void kickPlayer(String message) {
        server.sync(() -> {
            PlayerKickEvent event = new PlayerKickEvent(this, message);
            call(event);
            if (event.isCancelled()) {
                return;
            }
            kickReason = event.getReason();
            server.getLogger().info(name + " lost connection: " + ChatColor.stripColor(kickReason));
            call(new PlayerQuitEvent(this));
            server.removePlayer(this);
        });
    }

    /**
     * Moves to the position, keeping yaw and pitch, through PlayerMoveEvent. A cancelled move
     * leaves the player where it was; returns whether it moved.
     */
    public boolean move(double x, double y, double z) {
        return server.sync(() -> {
            Location from = location.clone();
            PlayerMoveEvent event = new PlayerMoveEvent(this, from.clone(), new Location(from.getWorld(), x, y, z, from.getYaw(), from.getPitch()));
            call(event);
            if (event.isCancelled()) {
                return false;
            }
            location = event.getTo().clone();
            return true;
        });
    }

    /**
     * Turns the head, without an event.
     */
    public void look(float yaw, float pitch) {
        server.sync(() -> {
            Location turned = location.clone();
            turned.setYaw(yaw);
            turned.setPitch(pitch);
            location = turned;
        });
    }

    /**
     * Through PlayerTeleportEvent; returns whether the player was teleported.
     */
    @Override
    public boolean teleport(Location to) {
        return server.sync(() -> {
            PlayerTeleportEvent event = new PlayerTeleportEvent(this, location.clone(), to.clone());
            call(event);
            if (event.isCancelled()) {
                return false;
            }
            location = event.getTo().clone();
            return true;
        });
    }

    /**
     * Applies a velocity through PlayerVelocityEvent, which may change or cancel it.
     */
    public void velocity(Vector velocity) {
        server.sync(() -> {
            PlayerVelocityEvent event = new PlayerVelocityEvent(this, velocity.clone());
            call(event);
            if (!event.isCancelled()) {
                this.velocity = event.getVelocity().clone();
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
            PlayerRespawnEvent event = new PlayerRespawnEvent(this, server.getWorld().getSpawnLocation());
            call(event);
            dead = false;
            velocity = new Vector();
            location = event.getRespawnLocation().clone();
        });
    }

    /**
     * Through EntityShootBowEvent; returns whether the shot went through.
     */
    public boolean shootBow(float force) {
        return server.sync(() -> {
            EntityShootBowEvent event = new EntityShootBowEvent(this, force);
            call(event);
            return !event.isCancelled();
        });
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

    // Plain setters, without events.

    public void setPing(int ping) {
        this.ping = ping;
    }

    public void addPermission(String permission) {
        permissions.add(permission.toLowerCase(Locale.ENGLISH));
    }

    public void addPotionEffect(PotionEffectType type) {
        potionEffects.add(type);
    }

    public void setLocation(Location location) {
        this.location = location.clone();
    }

    // The Bukkit API.

    @Override
    public void sendMessage(String message) {
        receive(message);
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public int getEntityId() {
        return entityId;
    }

    /**
     * An operator holds every permission.
     */
    @Override
    public boolean hasPermission(String name) {
        return op || permissions.contains(name.toLowerCase(Locale.ENGLISH));
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        this.op = value;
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
    public double getEyeHeight() {
        return 1.62;
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, getEyeHeight(), 0);
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return potionEffects.contains(type);
    }

    @Override
    public int getPing() {
        return ping;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }

    @Override
    public boolean getAllowFlight() {
        return allowFlight;
    }

    @Override
    public void setAllowFlight(boolean flight) {
        this.allowFlight = flight;
    }

    @Override
    public boolean isFlying() {
        return false;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public Entity getVehicle() {
        return null;
    }

    @Override
    public String toString() {
        return "StandInPlayer{name=" + name + "}";
    }
}
