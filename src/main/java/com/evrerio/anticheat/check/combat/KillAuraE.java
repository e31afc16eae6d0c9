/*
 * Flags attacks that come in a fixed rhythm, measured by the number of movement packets between
 * consecutive attacks. Once the player has attacked an entity, each movement packet raises
 * moveCount. Each attack takes that count and compares it with the count before the previous
 * attack. When seven attacks in a row match a positive count and the matches span under 900 ms, a
 * violation is raised. Any attack that breaks the match restarts the streak.
 */
package com.evrerio.anticheat.check.combat;

import com.comphenix.protocol.wrappers.EnumWrappers;
import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.check.action.CheckAction;
import com.evrerio.anticheat.check.action.CheckActionType;
import com.evrerio.anticheat.player.PlayerData;
import com.evrerio.anticheat.protocol.events.PacketPlayerEvent;
import com.evrerio.anticheat.protocol.events.PacketUseEntityEvent;

import java.util.concurrent.TimeUnit;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class KillAuraE extends CombatCheck {

    private volatile int i = 0;

    public KillAuraE(FCheat plugin) {
        super(plugin, CombatCheckType.KILLAURA, 'E', new CheckAction(CheckActionType.NOTIFY, 2), new CheckAction(CheckActionType.BAN, 4));
        setViolationResetTime(TimeUnit.SECONDS.toMillis(30));
    }

    @EventHandler
    public void onPlayerMovePacket(PacketPlayerEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = getPlugin().getPlayerManager().getData(player);
        if (playerData != null) {
            // Counting starts only after an attack has stored a target, so moves before the first
            // attack are never counted.
            Integer lastEntity = (Integer) playerData.getValue(this, "lastEntity");
            if (lastEntity != null) {
                Entity entity = (Entity) playerData.getValue(this, "lastEntityObject");
                if (entity != null) {
                    playerData.setValue(this, "moveCount", playerData.getValueOrDefault(this, "moveCount", 0) + 1);
                }
            }
        }
    }

    @EventHandler
    public void onPlayerUseEntity(PacketUseEntityEvent event) {
        Player player = event.getAttacker();
        PlayerData playerData = getPlugin().getPlayerManager().getData(player);
        if (playerData != null) {
            if (event.getAction() == EnumWrappers.EntityUseAction.ATTACK) {
                long now = System.nanoTime();
                // Removing the counter resets it to zero for the next interval and returns the
                // moves since the previous attack.
                Integer moveCount = (Integer) playerData.removeValue(this, "moveCount");
                int lastMoveCount = playerData.getValueOrDefault(this, "lastMoveCount", 0);
                // Flags 7 attacks in a row with the same number of moves between them within 900ms
                if (moveCount != null && moveCount > 0 && moveCount == lastMoveCount) {
                    // On the first matching attack no time is stored yet, so the window starts
                    // now.
                    long time = playerData.getValueOrDefault(this, "time", now);
                    int count = playerData.getValueOrDefault(this, "count", 0) + 1;
                    // With a count of 3, matching attacks at 0, 100, ... 600 ms reach seven at 600
                    // ms, which is under 900 ms, so a violation is raised. Either way, the streak
                    // is cleared.
                    if (count == 7) {
                        playerData.removeValue(this, "time");
                        playerData.removeValue(this, "count");
                        if (now - time < TimeUnit.MILLISECONDS.toNanos(900)) {
                            getPlugin().violation(this, player, "Count: " + moveCount);
                        }
                    } else {
                        playerData.setValue(this, "count", count);
                        playerData.setValue(this, "time", time);
                    }
                } else {
                    // A different count, zero moves or no counter breaks the streak, and its start
                    // time is dropped.
                    playerData.removeValue(this, "time");
                    playerData.removeValue(this, "count");
                }
                if (moveCount != null) {
                    // A null count leaves the previous lastMoveCount in place, so a later attack
                    // can still match it.
                    playerData.setValue(this, "lastMoveCount", moveCount);
                }
                // The entity is null when ProtocolLib cannot resolve the id, and the map rejects nulls.
                if (event.getAttacked() != null) {
                    playerData.setValue(this, "lastEntity", event.getAttacked().getEntityId());
                    playerData.setValue(this, "lastEntityObject", event.getAttacked());
                }
            }
        }
    }
}
