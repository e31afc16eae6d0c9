package com.evrerio.anticheat.check.movement;

import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.check.action.CheckAction;
import com.evrerio.anticheat.check.action.CheckActionType;
import com.evrerio.anticheat.check.movement.provider.PacketedMovementEvent;
import com.evrerio.anticheat.player.PlayerData;
import com.evrerio.anticheat.util.nms.NMSUtil;

import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

/**
 * Flags a player rising in the air higher above its last ground than a jump reaches.
 */
public class FlyA extends MovementCheck {

    public FlyA(FCheat fCheat) {
        super(fCheat, MovementCheckType.FLY, 'A', new CheckAction(CheckActionType.NOTIFY, 2), new CheckAction(CheckActionType.BAN, 8));
    }

    /**
     * Records the last ground height and flags a rising move that ends more than 1.5 blocks above
     * it. Example: ground at 64.0 and a move up to 65.6 give a height of 1.60, which is flagged
     * and cancelled.
     */
    @EventHandler
    public void onPlayerMove(PacketedMovementEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = event.getPlayerData();
        // An exempt move leaves the stored ground unchanged, so the next checked move still
        // measures from it.
        if (isExempt(player, playerData)) return;
        Location from = event.getMoveEvent().getFrom();
        Location to = event.getMoveEvent().getTo();
        NMSUtil nmsUtil = NMSUtil.get();
        if (!nmsUtil.isInAir(to)) {
            playerData.setValue(this, "groundY", to.getY());
            return;
        }
        // A move that starts on the ground is a take-off, so a jump is measured from there.
        if (!nmsUtil.isInAir(from)) {
            playerData.setValue(this, "groundY", from.getY());
        }
        // With no stored ground, the start of this move counts as the ground, so only this move's
        // own rise is measured.
        double height = to.getY() - playerData.getValueOrDefault(this, "groundY", from.getY());
        // A jump peaks 1.25 blocks above the ground; 1.5 leaves a margin.
        if (to.getY() > from.getY() && height > 1.5) {
            getPlugin().violation(this, player, String.format(Locale.ROOT, "Height: %.2f", height));
            event.setCancelled(true);
        }
    }
}
