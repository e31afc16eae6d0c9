/*
 * Turns Bukkit move events into PacketedMovementEvents for the movement checks. It does so only
 * while measured TPS is above 18, only for players with loaded data and no bypass permission, and
 * only when the position changed within one world. Cancelling the derived event cancels the
 * original move.
 */
package com.evrerio.anticheat.check.movement.provider;

import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.check.CheckType;
import com.evrerio.anticheat.player.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class MovementListener implements Listener {

    /**
     * Taken from the MOVEMENT check type; holders never get a PacketedMovementEvent from this
     * listener.
     */
    public static final String BYPASS_PERMISSION = CheckType.MOVEMENT.getBypassPermission();
    private final FCheat fCheat;

    public MovementListener(FCheat fCheat) {
        this.fCheat = fCheat;
        // Registers itself with Bukkit, so constructing the listener is enough to activate it.
        Bukkit.getPluginManager().registerEvents(this, fCheat);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        if (fCheat.getTpsMonitor().getTPS() <= 18) return;
        Player player = event.getPlayer();
        PlayerData playerData = fCheat.getPlayerManager().getData(player);
        if (playerData == null) return;
        Location to = event.getTo();
        Location from = event.getFrom();

        if (player.hasPermission(BYPASS_PERMISSION)) return;
        // Worlds are compared by reference, and moves between worlds are skipped.
        if (from.getWorld() != to.getWorld()) return;
        // Rotation alone leaves x, y and z equal, so look-only moves fire nothing.
        if (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ()) {
            PacketedMovementEvent movementEvent = new PacketedMovementEvent(
                    player,
                    playerData,
                    event,
                    System.currentTimeMillis()
            );

            Bukkit.getPluginManager().callEvent(movementEvent);
            // Checked after callEvent returns, so any listener that cancels the derived event
            // blocks the real move.
            if (movementEvent.isCancelled()) event.setCancelled(true);
        }
    }

}
