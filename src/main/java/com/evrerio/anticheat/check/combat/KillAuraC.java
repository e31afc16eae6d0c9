/*
 * Flags an attack when a movement packet was recorded after the most recent swing packet, meaning
 * the swing and the attack were not sent back to back. The move and swing handlers only stamp
 * System.nanoTime into PlayerData, and the attack handler compares the two stamps without clearing
 * either.
 */
package com.evrerio.anticheat.check.combat;

import com.comphenix.protocol.wrappers.EnumWrappers;
import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.check.action.CheckAction;
import com.evrerio.anticheat.check.action.CheckActionType;
import com.evrerio.anticheat.player.PlayerData;
import com.evrerio.anticheat.protocol.events.PacketPlayerEvent;
import com.evrerio.anticheat.protocol.events.PacketSwingArmEvent;
import com.evrerio.anticheat.protocol.events.PacketUseEntityEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class KillAuraC extends CombatCheck {

    public KillAuraC(FCheat plugin) {
        super(plugin, CombatCheckType.KILLAURA, 'C', new CheckAction(CheckActionType.NOTIFY, 1), new CheckAction(CheckActionType.BAN, 3));
    }

    @EventHandler
    public void onPlayerMovePacket(PacketPlayerEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = getPlugin().getPlayerManager().getData(player);
        if (playerData != null) {
            long now = System.nanoTime();
            // nanoTime values mean nothing as wall-clock times, so they are only compared with the
            // swing stamp.
            playerData.setValue(this, "lastMove", now);
        }
    }

    @EventHandler
    public void onPlayerSwingPacket(PacketSwingArmEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = getPlugin().getPlayerManager().getData(player);
        if (playerData != null) {
            long now = System.nanoTime();
            // This overwrites the previous swing, so only the latest swing before an attack
            // counts.
            playerData.setValue(this, "lastSwing", now);
        }
    }

    @EventHandler
    public void onPlayerUseEntity(PacketUseEntityEvent event) {
        Player player = event.getAttacker();
        PlayerData playerData = getPlugin().getPlayerManager().getData(player);
        if (playerData != null) {
            if (event.getAction() == EnumWrappers.EntityUseAction.ATTACK) {
                Long lastMove = (Long) playerData.getValue(this, "lastMove");
                Long lastSwing = (Long) playerData.getValue(this, "lastSwing");
                // A movement packet arrived between the swing and the attack
                if (lastMove != null && lastSwing != null && lastMove > lastSwing) {
                    getPlugin().violation(this, player);
                }
            }
        }
    }
}
