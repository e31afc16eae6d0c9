package com.evrerio.anticheat.sniffer;

import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.protocol.events.PacketBlockDigAnimationEvent;
import com.evrerio.anticheat.protocol.events.PacketBlockPlaceEvent;
import com.evrerio.anticheat.protocol.events.PacketPlayerEvent;
import com.evrerio.anticheat.protocol.events.PacketSwingArmEvent;
import com.evrerio.anticheat.protocol.events.PacketUseEntityEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Sends each packet of a sniffed player to the staff sniffing them, one chat line per packet.
 */
public class SnifferListener implements Listener {

    /**
     * Sniffer to the UUID of the player they sniff. Read on packet threads, so it is concurrent;
     * the UUID keeps matching if the sniffed player rejoins.
     */
    private final Map<Player, UUID> sniffing = new ConcurrentHashMap<>();

    /**
     * Registers itself, so each further instance would send every line again.
     */
    public SnifferListener(FCheat fCheat) {
        Bukkit.getPluginManager().registerEvents(this, fCheat);
    }

    /**
     * Replaces whatever the sniffer was sniffing before.
     */
    public void sniff(Player sniffer, Player target) {
        // A player may name themselves; their own packets then come back to them.
        sniffing.put(sniffer, target.getUniqueId());
    }

    /**
     * Returns false when the sniffer was not sniffing anyone.
     */
    public boolean stopSniffing(Player sniffer) {
        return sniffing.remove(sniffer) != null;
    }

    @EventHandler
    public void onPlayerPacket(PacketPlayerEvent event) {
        // LOOK and GROUND packets land here too, so a player standing still still produces lines.
        send(event.getPlayer(), "Movement");
    }

    @EventHandler
    public void onSwingPacket(PacketSwingArmEvent event) {
        send(event.getPlayer(), "Swing");
    }

    @EventHandler
    public void onPlacePacket(PacketBlockPlaceEvent event) {
        send(event.getPlayer(), "Place");
    }

    @EventHandler
    public void onDigPacket(PacketBlockDigAnimationEvent event) {
        // Example: "Dig STARTED_DIGGING", with the status name in white.
        send(event.getPlayer(), "Dig " + ChatColor.WHITE + event.getStatus().name());
    }

    @EventHandler
    public void onUseEntityPacket(PacketUseEntityEvent event) {
        // The entity is null when the packet's id matched no entity.
        Entity entity = event.getAttacked();
        send(event.getAttacker(), "UseEntity " + ChatColor.WHITE + event.getAction().name() + ChatColor.GRAY + " on "
                + ChatColor.WHITE + (entity == null ? "unknown" : entity.getName()));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Only the leaver's own sniff ends. Those sniffing the leaver keep the UUID and get lines
        // again once they rejoin.
        sniffing.remove(event.getPlayer());
    }

    /**
     * Runs on the sniffed player's packet thread. Every sniffer is scanned for each packet.
     */
    private void send(Player player, String packet) {
        UUID uuid = player.getUniqueId();
        String message = FCheat.PREFIX + ChatColor.WHITE + player.getName() + ChatColor.GRAY + " sent " + packet;
        for (Map.Entry<Player, UUID> entry : sniffing.entrySet()) {
            // Matched by UUID, so several sniffers can follow one player and each gets the line.
            if (entry.getValue().equals(uuid)) {
                entry.getKey().sendMessage(message);
            }
        }
    }
}
