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
 * Flags an air jump: rising again after a fall began, without touching the ground between.
 */
public class FlyC extends MovementCheck {

    public FlyC(FCheat fCheat) {
        super(fCheat, MovementCheckType.FLY, 'C', new CheckAction(CheckActionType.NOTIFY, 2), new CheckAction(CheckActionType.BAN, 8));
    }

    /**
     * Remembers whether the current stretch in the air has begun to fall, and flags any rise that
     * follows before the ground is reached.
     */
    @EventHandler
    public void onPlayerMove(PacketedMovementEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = event.getPlayerData();
        Location from = event.getMoveEvent().getFrom();
        Location to = event.getMoveEvent().getTo();
        NMSUtil nmsUtil = NMSUtil.get();
        // Velocity may lift a falling player, so a skipped move ends the fall as the ground does.
        if (isExempt(player, playerData) || !nmsUtil.isInAir(to)) {
            playerData.removeValue(this, "falling");
            return;
        }
        // A move that starts on the ground begins a new jump or fall.
        boolean falling = nmsUtil.isInAir(from) && playerData.getValueOrDefault(this, "falling", false);
        // Positive is upward. A level move neither starts a fall nor is flagged.
        double rise = to.getY() - from.getY();
        if (falling && rise > 0) {
            getPlugin().violation(this, player, String.format(Locale.ROOT, "Rise: %.2f", rise));
            event.setCancelled(true);
        }
        // Once set, falling stays true until the ground or an exempt move clears it. Example: 70.0
        // to 69.9 sets it, then 69.9 to 70.1 flags a rise of 0.20.
        playerData.setValue(this, "falling", falling || rise < 0);
    }
}
