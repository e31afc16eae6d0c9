/*
 * Flags high click and hit rates carried by click evaluation events, and uses a one-minute
 * violation reset time.
 */
package com.evrerio.anticheat.check.combat;

import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.check.action.CheckAction;
import com.evrerio.anticheat.check.action.CheckActionType;
import com.evrerio.anticheat.check.combat.provider.PlayerClickEvaluateEvent;

import java.util.concurrent.TimeUnit;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class KillAuraA extends CombatCheck {
   public KillAuraA(FCheat fCheat) {
      super(fCheat, CombatCheckType.KILLAURA, 'A', new CheckAction(CheckActionType.NOTIFY, 2), new CheckAction(CheckActionType.BAN, 4));
      this.setViolationResetTime(TimeUnit.MINUTES.toMillis(1L));
   }

   @EventHandler
   public void onPlayerClickEvaluateEvent(PlayerClickEvaluateEvent evaluateEvent) {
      Player player = evaluateEvent.getPlayer();
      // Players at 600 ms ping or more are skipped entirely.
      if (player.getPing() >= 600) {
         return;
      }
      // One is subtracted from both counts for each full 200 ms of ping: 450 ms gives floor(2.25)
      // = 2, so 19 raw clicks count as 17.
      int pingAllowance = player.getPing() < 200 ? 0 : (int) Math.floor((double) player.getPing() / 200);
      int hits = evaluateEvent.getHits() - pingAllowance;
      int clicks = evaluateEvent.getClicks() - pingAllowance;
      // Any of three rules flags: 17+ clicks with 15+ hits, 18+ clicks with more than 10 hits, or
      // 19+ clicks regardless of hits.
      if ((clicks >= 17 && hits >= 15)
              || (clicks >= 18 && hits > 10)
              || (clicks >= 19)) {
         this.getPlugin().violation(this, player, "CPS: " + clicks);
      }
   }
}
