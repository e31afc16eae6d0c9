package com.evrerio.anticheat.check.movement;

import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.check.action.CheckAction;
import com.evrerio.anticheat.check.action.CheckActionType;
import com.evrerio.anticheat.check.movement.provider.PacketedMovementEvent;
import com.evrerio.anticheat.player.PlayerData;
import com.evrerio.anticheat.util.nms.NMSUtil;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

/**
 * Flags a player hovering: in the air with no change of height for five moves in a row.
 */
public class FlyB extends MovementCheck {

    public FlyB(FCheat fCheat) {
        super(fCheat, MovementCheckType.FLY, 'B', new CheckAction(CheckActionType.NOTIFY, 2), new CheckAction(CheckActionType.BAN, 8));
    }

    /**
     * Heights are compared exactly, so any change of height, however small, resets the row.
     */
    @EventHandler
    public void onPlayerMove(PacketedMovementEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = event.getPlayerData();
        Location from = event.getMoveEvent().getFrom();
        Location to = event.getMoveEvent().getTo();
        // A skipped move breaks the row, as does any move on the ground or with a change of height.
        if (isExempt(player, playerData) || to.getY() != from.getY() || !NMSUtil.get().isInAir(to)) {
            // Removing the value lets the default of 0 restart the row at 1 on the next level
            // move.
            playerData.removeValue(this, "count");
            return;
        }
        // Example: after four level moves in the air the stored count is 4; this move makes it 5
        // and is flagged.
        int count = playerData.getValueOrDefault(this, "count", 0) + 1;
        playerData.setValue(this, "count", count);
        // Jumps and falls change height on every move. The count is kept after a flag, so every
        // further level move in the air is held too.
        if (count >= 5) {
            getPlugin().violation(this, player, "Moves: " + count);
            event.setCancelled(true);
        }
    }
}
