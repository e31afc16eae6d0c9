/*
 * Counts two things per player in the player's data under the misc check: arm swings whose ray
 * misses or hits a player more than 0.5 blocks away, as "clicks", and attacks on other players, as
 * "hits". On each SEC update it fires a PlayerClickEvaluateEvent with both totals for every
 * tracked player and then clears them. Each event therefore carries the counts since the previous
 * SEC update. The constructor registers this listener with the plugin manager.
 */
package com.evrerio.anticheat.check.combat.provider;

import com.comphenix.protocol.wrappers.EnumWrappers;
import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.check.CheckType;
import com.evrerio.anticheat.check.MiscCheck;
import com.evrerio.anticheat.player.PlayerData;
import com.evrerio.anticheat.protocol.events.PacketSwingArmEvent;
import com.evrerio.anticheat.protocol.events.PacketUseEntityEvent;
import com.evrerio.anticheat.update.event.UpdateEvent;
import com.evrerio.anticheat.update.event.UpdateType;
import com.evrerio.anticheat.util.nms.MovingObjectPositionWrapper;
import com.evrerio.anticheat.util.nms.NMSUtil;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.potion.PotionEffectType;

public class CombatListener implements Listener
{
    public static final String BYPASS_PERMISSION = CheckType.COMBAT.getBypassPermission();
    private final MiscCheck miscCheck;
    private final FCheat fCheat;

    public CombatListener(MiscCheck miscCheck, FCheat fCheat)
    {
        this.miscCheck = miscCheck;
        this.fCheat = fCheat;
        Bukkit.getPluginManager().registerEvents(this, fCheat);
    }

    @EventHandler
    public void onPlayerPacket(PacketSwingArmEvent event) {
        // Below 19 TPS the swing is dropped, so a lagging server adds nothing to the totals.
        if (fCheat.getTpsMonitor().getTPS() < 19.0) {
            return;
        }
        Player player = event.getPlayer();
        if(player.hasPotionEffect(PotionEffectType.FAST_DIGGING)) return;

        MovingObjectPositionWrapper position = NMSUtil.get().getRay(player, false, false, false);
        // Return when the ray hits a block, any non-player entity, or a player within 0.5 blocks.
        // A swing counts only on a miss, a null result, or a player farther away.
        if(position != null && (position.getHitType() == MovingObjectPositionWrapper.HitType.BLOCK || position.getEntity() != null && (!(position.getEntity() instanceof Player) || position.getEntity().getLocation().distance(player.getLocation()) <= 0.5))) {
            return;
        }

        PlayerData playerData = fCheat.getPlayerManager().getData(player);
        if(playerData == null) return;

        // An absent counter reads as 0, so the first swing after a reset stores 1.
        playerData.setValue(this.miscCheck, "clicks", playerData.getValueOrDefault(miscCheck, "clicks", 0) + 1);
    }

    @EventHandler
    public void onPlayerPacket(PacketUseEntityEvent event)
    {
        if (fCheat.getTpsMonitor().getTPS() < 19.0)
        {
            return;
        }
        Player player = event.getAttacker();
        // Only attacks aimed at players add hits, and non-ATTACK actions are ignored below.
        if (!(event.getAttacked() instanceof Player))
        {
            return;
        }

        EnumWrappers.EntityUseAction action = event.getAction();
        if (action == EnumWrappers.EntityUseAction.ATTACK)
        {
            PlayerData playerData = fCheat.getPlayerManager().getData(player);
            if (playerData == null)
            {
                return;
            }
            playerData.setValue(this.miscCheck, "hits", playerData.getValueOrDefault(miscCheck, "hits", 0) + 1);
        }
    }

    @EventHandler
    public void onUpdate(UpdateEvent event)
    {
        // Every other update type is ignored, so the totals cover one SEC interval.
        if (event.getUpdateType() != UpdateType.SEC) return;

        for (Map.Entry<Player, PlayerData> entry : fCheat.getPlayerManager().getPlayerDataMap().entrySet())
        {
            Player player = entry.getKey();
            PlayerData playerData = entry.getValue();
            if(playerData == null) continue;
            int clicks = playerData.getValueOrDefault(miscCheck, "clicks", 0);
            int hits = playerData.getValueOrDefault(miscCheck, "hits", 0);
            Bukkit.getPluginManager().callEvent(new PlayerClickEvaluateEvent(player, playerData, clicks, hits));

            // The totals are removed only after the event fires, so listeners see them in full and
            // the next interval starts from 0.
            playerData.removeValue(miscCheck, "clicks");
            playerData.removeValue(miscCheck, "hits");
        }
    }
}
