/*
 * Keeps a PlayerData for each online player, loading it from the MongoDB "user" collection on join
 * and dropping it on quit or kick. Loaded data carries the player's alert level, raised to the
 * highest level their permissions grant. The alert methods send messages only to players whose
 * level and visibility allow it. Velocity events record knockback on the data. UpdateEvent ticks
 * expire that velocity and, once a second, clear violation levels whose reset time has passed
 * unless a ViolationResetEvent is cancelled.
 */
package com.evrerio.anticheat.player;

import com.comphenix.protocol.concurrency.ConcurrentPlayerMap;
import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.check.Check;
import com.evrerio.anticheat.update.event.UpdateEvent;
import com.evrerio.anticheat.update.event.UpdateType;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.util.Vector;

public class PlayerManager implements Listener {

    /**
     * Keyed by player name through ProtocolLib's usingName. An entry appears only after the async
     * load finishes, so getData can return null for a player who has already joined.
     */
    private ConcurrentPlayerMap<PlayerData> playerDataMap = ConcurrentPlayerMap.usingName();
    private FCheat fCheat;
    private MongoDatabase mongoDatabase;
    private MongoCollection<Document> playerCollection;

    public PlayerManager(FCheat fCheat) {
        this.fCheat = fCheat;
        this.mongoDatabase = fCheat.getMongoClient().getDatabase(fCheat.getDatabaseName());
        this.playerCollection = mongoDatabase.getCollection("user");
        Bukkit.getPluginManager().registerEvents(this, fCheat);
        // Covers players already online when the manager is built, since no join event fires for
        // them.
        for (Player player : Bukkit.getOnlinePlayers()) {
            loadData(player);
        }
    }

    public void runUpdates(UUID uuid, Bson updates) {
        // updateOne without upsert changes nothing if no document has this _id; loadData inserts
        // one on a player's first load.
        playerCollection.updateOne(new Document("_id", uuid), updates);
    }

    public void loadData(Player player) {
        UUID uuid = player.getUniqueId();
        // Read on the calling thread, since getHighestLevel clears op for a moment and other
        // threads must not see that.
        AlertLevel alertLevel = getHighestLevel(player);
        Runnable runnable = () -> {
            Document document = playerCollection.find(new Document("_id", uuid)).first();
            PlayerData playerData;
            // A player with no stored document gets fresh data, which is inserted before use.
            if (document == null) {
                playerData = new PlayerData(uuid);
                playerCollection.insertOne(playerData.toBson());
            } else {
                playerData = new PlayerData(document);
            }

            // Stored ADMIN with permission level MOD keeps ADMIN. Stored NONE with permission
            // level MOD becomes MOD, so a level set to NONE is raised again on each load.
            if (alertLevel.isHigherThanOrEqualTo(playerData.getAlertLevel())) {
                playerData.setAlertLevel(alertLevel);
            }

            // The player may leave during the asynchronous load. The put runs on the server
            // thread, after any quit that has begun, so data of offline players stays out of the
            // map.
            Bukkit.getScheduler().runTask(fCheat, () -> {
                if (player.isOnline()) {
                    playerDataMap.put(player, playerData);
                }
            });
        };

        // On the server thread the database work moves to an async task; from any other thread it
        // runs inline and blocks that thread.
        if (Thread.currentThread() == fCheat.getServerThread()) {
            Bukkit.getScheduler().runTaskAsynchronously(fCheat, runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Clears op during the check so an operator's implicit permissions do not grant every level,
     * and restores the flag in finally even if a check throws. It walks from the last constant
     * down and stops before index 0. A player with fcheat.staff and fcheat.mod gets MOD.
     */
    public AlertLevel getHighestLevel(Player player) {
        boolean wasOp = player.isOp();
        player.setOp(false);
        try {
            AlertLevel[] values = AlertLevel.values();
            for (int i = values.length - 1; i > 0; i--) {
                AlertLevel alertLevel = values[i];
                if (alertLevel.getPermission() == null) {
                    return alertLevel;
                }
                if (player.hasPermission(alertLevel.getPermission())) {
                    return alertLevel;
                }
            }
            return AlertLevel.NONE;
        } finally {
            player.setOp(wasOp);
        }
    }

    /**
     * With AlertLevel.MOD, a STAFF player is skipped and an ADMIN player receives the message.
     */
    public void alert(BaseComponent[] baseComponents, AlertLevel alertLevel) {
        alert((player, playerAlertLevel) -> {
            if (playerAlertLevel.isHigherThanOrEqualTo(alertLevel)) {
                player.spigot().sendMessage(baseComponents);
            }
        });
    }

    /**
     * Visits only players whose alerts are visible, passing each one's level to the callback.
     */
    public void alert(BiConsumer<Player, AlertLevel> biConsumer) {
        for (Map.Entry<Player, PlayerData> entry : playerDataMap.entrySet()) {
            Player player = entry.getKey();
            PlayerData playerData = entry.getValue();
            if (playerData.isAlertsVisible()) {
                AlertLevel playerLevel = playerData.getAlertLevel();
                biConsumer.accept(player, playerLevel);
            }
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        loadData(player);
    }

    /**
     * MONITOR runs last, so other quit handlers can still read the data.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent e) {
        playerDataMap.remove(e.getPlayer());
    }

    /**
     * ignoreCancelled skips cancelled kicks, since the player then stays online.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerKick(PlayerKickEvent e) {
        playerDataMap.remove(e.getPlayer());
    }

    /**
     * LOWEST runs first, so the recorded vector is the one given before other handlers change it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerVelocity(PlayerVelocityEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = getData(player);
        if (playerData == null) {
            return;
        }

        playerData.setLastVelocityTime(System.currentTimeMillis());
        playerData.setLastVelocityVector(event.getVelocity());
    }

    @EventHandler
    public void onPlayerKickFly(PlayerKickEvent event) {
        // Matches this exact kick reason text. It alerts MOD and higher, then replaces the reason
        // the player sees.
        if(event.getReason().equals("Flying is not enabled on this server")) {
            alert(TextComponent.fromLegacyText(ChatColor.GREEN + event.getPlayer().getName() + ChatColor.GRAY + " was kicked for flying"), AlertLevel.MOD);
            event.setReason(ChatColor.RED + "[FCheat] " + ChatColor.GRAY + "Kicked for flying or lagging out");
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onUpdate(UpdateEvent event) {
        // A recorded velocity is kept for at least 500 ms. After that it is dropped once the
        // squared vertical speed is under 0.02 or above three times the recorded square. For
        // recorded y 0.4 the square is 0.16 and the limit 0.48: current y 0.1 gives 0.01 and
        // resets, while y 0.3 gives 0.09 and is kept.
        if (event.getUpdateType() == UpdateType.TICK) {
            long now = System.currentTimeMillis();
            // Iterates a copy of the entries, so quits and loads during the loop do not change it.
            for (Map.Entry<Player, PlayerData> entry : new HashSet<>(playerDataMap.entrySet())) {
                Player player = entry.getKey();
                PlayerData data = entry.getValue();
                Vector velocity = data.getLastVelocityVector();
                if (velocity != null) {
                    long time = data.getLastVelocityTime();
                    if (time + 500L > now) {
                        continue;
                    } else {
                        double velY = velocity.getY() * velocity.getY();
                        double currentVelocity = player.getVelocity().getY() * player.getVelocity().getY();
                        if (currentVelocity < 0.02 || currentVelocity > velY * 3) {
                            data.resetVelocity();
                        }
                    }
                }
            }
        } else if (event.getUpdateType() == UpdateType.SEC) {
            long now = System.currentTimeMillis();
            for (Map.Entry<Player, PlayerData> entry : new HashSet<>(playerDataMap.entrySet())) {
                Player player = entry.getKey();
                PlayerData data = entry.getValue();

                for (Map.Entry<Check, CheckInformation> checkEntry
                        : data.getCheckMap().entrySet()) {
                    Check check = checkEntry.getKey();
                    CheckInformation checkInformation = checkEntry.getValue();

                    if (checkInformation.getVl() > 0) {
                        long resetTime = checkInformation.getResetTime();

                        ViolationResetEvent violationResetEvent = new ViolationResetEvent(player, data, check, checkInformation);

                        Bukkit.getPluginManager().callEvent(violationResetEvent);

                        if (!violationResetEvent.isCancelled() && now >= resetTime) {
                            checkInformation.reset();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the live map itself.
     */
    public ConcurrentPlayerMap<PlayerData> getPlayerDataMap() {
        return playerDataMap;
    }

    /**
     * Null before the async load has stored data, and after a quit or kick.
     */
    public PlayerData getData(Player player) {
        return playerDataMap.get(player);
    }

}
