/*
 * Watches packet order around block digging, with nanoTime stamps stored per player in PlayerData
 * under this check. Place, move and swing packets only record their latest time, and the dig
 * handler does the test. When a dig starts right after a cancelled dig and the stored times run
 * place, then move, then swing, then the cancelled dig, one sequence is counted. A second such
 * sequence within 750 ms of the first raises a violation, and any start-after-cancel that breaks
 * the order clears the count.
 */
package com.evrerio.anticheat.check.combat;

import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.check.action.CheckAction;
import com.evrerio.anticheat.check.action.CheckActionType;
import com.evrerio.anticheat.player.PlayerData;
import com.evrerio.anticheat.protocol.events.PacketBlockDigAnimationEvent;
import com.evrerio.anticheat.protocol.events.PacketBlockPlaceEvent;
import com.evrerio.anticheat.protocol.events.PacketPlayerEvent;
import com.evrerio.anticheat.protocol.events.PacketSwingArmEvent;

import java.util.concurrent.TimeUnit;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class AutoClickerA extends CombatCheck {
    public AutoClickerA(FCheat fCheat) {
        // Threshold map: NOTIFY at 2 violations, BAN at 4.
        super(fCheat, CombatCheckType.AUTOCLICKER, 'A', new CheckAction(CheckActionType.NOTIFY, 2), new CheckAction(CheckActionType.BAN, 4));
    }

    @EventHandler
    public void onPlayerPlacePacket(PacketBlockPlaceEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = this.getPlugin().getPlayerManager().getData(player);
        if (playerData != null) {
            // Every handler here uses nanoTime, so the stamps compare with each other; they are
            // not wall-clock times.
            long now = System.nanoTime();
            playerData.setValue(this, "lastPlace", now);
        }
    }

    @EventHandler
    public void onPlayerMovePacket(PacketPlayerEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = this.getPlugin().getPlayerManager().getData(player);
        if (playerData != null) {
            long now = System.nanoTime();
            playerData.setValue(this, "lastMove", now);
        }
    }

    @EventHandler
    public void onPlayerSwingPacket(PacketSwingArmEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = this.getPlugin().getPlayerManager().getData(player);
        if (playerData != null) {
            long now = System.nanoTime();
            playerData.setValue(this, "lastSwing", now);
        }
    }

    @EventHandler
    public void onBlockDigAnimation(PacketBlockDigAnimationEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = this.getPlugin().getPlayerManager().getData(player);
        if (playerData != null) {
            long now = System.nanoTime();
            PacketBlockDigAnimationEvent.Status status = event.getStatus();
            if (status == PacketBlockDigAnimationEvent.Status.STARTED_DIGGING) {
                Long lastTime = (Long) playerData.getValue(this, "lastTime");
                PacketBlockDigAnimationEvent lastEvent = (PacketBlockDigAnimationEvent) playerData.getValue(this, "lastEvent");
                Long lastMove = (Long) playerData.getValue(this, "lastMove");
                Long lastSwing = (Long) playerData.getValue(this, "lastSwing");
                // All four stamps must exist, so nothing is counted until move, swing and dig
                // packets have been seen; lastPlace defaults to 0, which passes as earliest.
                if (lastTime != null && lastEvent != null && lastMove != null && lastSwing != null) {
                    if (lastEvent.getStatus() == PacketBlockDigAnimationEvent.Status.CANCELLED_DIGGING) {
                        long lastPlace = playerData.getValueOrDefault(this, "lastPlace", 0L);
                        // Requires the strict order place < move < swing < lastTime; for example,
                        // place 0, move 10, swing 20, cancel 30 passes, but swing 5 fails.
                        if (lastTime > lastSwing && lastTime > lastMove && lastTime > lastPlace && lastSwing > lastMove && lastMove > lastPlace && lastSwing > lastPlace) {
                            // Keeps the first sequence's stamp; on the first match it defaults to
                            // now and is stored.
                            long time = playerData.getValueOrDefault(this, "time", now);
                            int count = playerData.getValueOrDefault(this, "count", 0) + 1;
                            // Example: a match at 0 ns stores count 1 and time 0. A second match
                            // at 400 ms gives count 2 and 400 < 750, so a violation is raised. At
                            // 900 ms the pair is cleared without a violation.
                            if (count == 2) {
                                playerData.removeValue(this, "time");
                                playerData.removeValue(this, "count");
                                if (now - time < TimeUnit.MILLISECONDS.toNanos(750L)) {
                                    this.getPlugin().violation(this, player);
                                }
                            } else {
                                playerData.setValue(this, "count", count);
                                playerData.setValue(this, "time", time);
                            }
                        } else {
                            playerData.removeValue(this, "time");
                            playerData.removeValue(this, "count");
                        }
                    }
                }
            }

            // Recorded for every status, so the next dig start compares against the immediately
            // preceding dig packet.
            playerData.setValue(this, "lastTime", now);
            playerData.setValue(this, "lastEvent", event);
        }
    }
}
