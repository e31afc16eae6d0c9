/*
 * Flags an attack packet that arrives without a swing recorded since the previous attack. The
 * swing handler stores a timestamp, and the attack handler takes it as a token: present means the
 * attack is allowed and the token is used up, absent means a violation.
 */
package com.evrerio.anticheat.check.combat;

import com.comphenix.protocol.wrappers.EnumWrappers;
import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.check.action.CheckAction;
import com.evrerio.anticheat.check.action.CheckActionType;
import com.evrerio.anticheat.player.PlayerData;
import com.evrerio.anticheat.protocol.events.PacketSwingArmEvent;
import com.evrerio.anticheat.protocol.events.PacketUseEntityEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class KillAuraD extends CombatCheck {

    public KillAuraD(FCheat plugin) {
        super(plugin, CombatCheckType.KILLAURA, 'D', new CheckAction(CheckActionType.BAN, 2));
    }

    @EventHandler
    public void onPlayerSwingPacket(PacketSwingArmEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = getPlugin().getPlayerManager().getData(player);
        if (playerData != null) {
            long now = System.nanoTime();
            // Only whether the key is present matters; the attack handler never reads the stored
            // time.
            playerData.setValue(this, "lastSwing", now);
        }
    }

    @EventHandler
    public void onPlayerUseEntity(PacketUseEntityEvent event) {
        Player player = event.getAttacker();
        PlayerData playerData = getPlugin().getPlayerManager().getData(player);
        if (playerData != null) {
            if (event.getAction() == EnumWrappers.EntityUseAction.ATTACK) {
                // Non-attack actions neither read nor use up the swing.
                Long lastSwing = (Long) playerData.getValue(this, "lastSwing");
                // Every attack must be preceded by its own swing
                if (lastSwing == null) {
                    getPlugin().violation(this, player);
                } else {
                    // Removing the swing uses it up, so two attacks after a single swing flag the
                    // second one. Several swings before one attack still count as one.
                    playerData.removeValue(this, "lastSwing");
                }
            }
        }
    }
}
