/*
 * Judges each movement event alone and keeps no per-player state. Exempt players are skipped. For
 * every other move, it compares the distance between the horizontal vectors of the move's two ends
 * with a limit that depends on the Speed effect.
 */
package com.evrerio.anticheat.check.movement;

import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.check.action.CheckAction;
import com.evrerio.anticheat.check.action.CheckActionType;
import com.evrerio.anticheat.check.movement.provider.PacketedMovementEvent;
import com.evrerio.anticheat.util.MathUtil;

import java.util.Locale;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.potion.PotionEffectType;

/**
 * Flags a move that covers more horizontal distance than a sprint-jump can.
 */
public class SpeedA extends MovementCheck {

    public SpeedA(FCheat fCheat) {
        super(fCheat, MovementCheckType.SPEED, 'A', new CheckAction(CheckActionType.NOTIFY, 2), new CheckAction(CheckActionType.BAN, 8));
    }

    @EventHandler
    public void onPlayerMove(PacketedMovementEvent event) {
        Player player = event.getPlayer();
        if (isExempt(player, event.getPlayerData())) return;
        Location from = event.getMoveEvent().getFrom();
        Location to = event.getMoveEvent().getTo();
        // Only the two ends are used, so a move from (0, 64, 0) to (0.6, 64, 0.5) measures
        // sqrt(0.36 + 0.25), about 0.78: it is flagged without Speed and allowed with it.
        double distance = MathUtil.getHorizontalVector(from.toVector()).distance(MathUtil.getHorizontalVector(to.toVector()));
        // A sprint-jump covers at most 0.7 blocks in one move, 1.0 with the Speed effect.
        double max = player.hasPotionEffect(PotionEffectType.SPEED) ? 1.0 : 0.7;
        // A distance equal to the limit passes; only a larger one is flagged.
        if (distance > max) {
            getPlugin().violation(this, player, String.format(Locale.ROOT, "Distance: %.2f", distance));
            event.setCancelled(true);
        }
    }
}
