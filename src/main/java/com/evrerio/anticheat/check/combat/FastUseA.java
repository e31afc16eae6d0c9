/*
 * Flags bow shots that come sooner after the player's previous shot than the draw force allows,
 * using millisecond times stored in PlayerData. Runs at MONITOR priority, skips cancelled events,
 * and checks only while TPS is above 18.
 */
package com.evrerio.anticheat.check.combat;

import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.check.action.CheckAction;
import com.evrerio.anticheat.check.action.CheckActionType;
import com.evrerio.anticheat.player.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityShootBowEvent;

public class FastUseA extends CombatCheck {
    public FastUseA(FCheat fCheat) {
        super(fCheat, CombatCheckType.FASTUSE, 'A', new CheckAction(CheckActionType.NOTIFY, 1), new CheckAction(CheckActionType.BAN, 4));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerBow(EntityShootBowEvent event) {
        if (this.getPlugin().getTpsMonitor().getTPS() > 18.0D && event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            PlayerData playerData = this.getPlugin().getPlayerManager().getData(player);
            if (playerData != null) {
                // The first shot compares against 0, so diff is huge and never flags.
                long lastShoot = playerData.getValueOrDefault(this, "lastShoot", 0L);
                long now = System.currentTimeMillis();
                long diff = now - lastShoot;
                // Expected draw time is 500 ms times force, minus a latency allowance of at least
                // 100 ms: at force 1.0 and 300 ms ping, 500 - max(100, 30) = 400 ms.
                long expectedDuration = (long) (500.0F * event.getForce() - Math.max(100.0D, player.getPing() / 10.0D));
                if (diff < expectedDuration) {
                    this.getPlugin().violation(this, player, "Time: +" + (expectedDuration - diff) + "ms");
                }

                // Stored even after a violation, so each shot is measured from the one before it.
                playerData.setValue(this, "lastShoot", now);
            }
        }
    }
}
