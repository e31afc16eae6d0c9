/*
 * Flags a player whose movement packets arrive too quickly. The gap since the previous packet goes
 * into a batch of 20, and a batch is fast when no gap is 0 ms and the average is under 49 ms.
 * After four fast batches, if under 4000 ms passed since the list was created, a scheduled task
 * reports a violation. The count, start time and list are then reset either way. All state lives
 * in the player's data, keyed to this check.
 */
package com.evrerio.anticheat.check.movement;

import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.check.action.CheckAction;
import com.evrerio.anticheat.check.action.CheckActionType;
import com.evrerio.anticheat.player.PlayerData;
import com.evrerio.anticheat.protocol.events.PacketPlayerEvent;
import com.evrerio.anticheat.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;

public class SpeedB extends MovementCheck
{
    public SpeedB(FCheat fCheat)
    {
        super(fCheat, MovementCheckType.SPEED, 'B', new CheckAction(CheckActionType.NOTIFY, 2), new CheckAction(CheckActionType.BAN, 8));
    }

    @EventHandler
    public void onPlayerPacket(PacketPlayerEvent event)
    {
        // Below 18.25 TPS every packet is ignored and no state changes.
        if (getPlugin().getTpsMonitor().getTPS() > 18.25)
        {
            Player player = event.getPlayer();
            if (player.getAllowFlight() || player.getVehicle() != null)
                return;
            PlayerData playerData = this.getPlugin().getPlayerManager().getData(player);
            if (playerData == null)
            {
                return;
            }

            long now = System.currentTimeMillis();
            long lastPacket = playerData.getValueOrDefault(this, "lastPacket", now);
            // Milliseconds since this player's previous packet. The first packet has none and
            // counts as a 0 gap, so its batch is not counted as fast.
            int diff = (int) (now - lastPacket);

            playerData.setValue(this, "lastPacket", now);

            List<Integer> packets = (List<Integer>) playerData.getValue(this, "packets");

            if (packets == null)
            {
                packets = new ArrayList<>();
                playerData.setValue(this, "packets", packets);
                // "start" marks this list's first packet and survives slow batches, because
                // clear() below empties the list without removing it.
                playerData.setValue(this, "start", now);
            }

            packets.add(diff);

            if (packets.size() == 20)
            {
                if (!packets.contains(0) && MathUtil.averageInt(packets) < 49)
                {
                    int count = playerData.getValueOrDefault(this, "count", 0) + 1;

                    if (count >= 4)
                    {
                        // Example: four fast batches right after a reset with 48 ms gaps span
                        // about 79 × 48 = 3792 ms, which is under 4000, so a violation is
                        // scheduled.
                        long start = (Long) playerData.getValue(this, "start");
                        long diffCount = now - start;

                        if (diffCount < 4000)
                        {
                            // Only flag when the player is not standing inside a solid block
                            Bukkit.getScheduler().runTask(getPlugin(), () -> {
                                Location location = player.getLocation();
                                Block block = location.getBlock();
                                if (block.getType().isSolid())
                                {
                                    return;
                                }
                                getPlugin().violation(this, player);
                            });
                        }
                        // The state is reset after the fourth fast batch even outside 4000 ms, so
                        // counting restarts with a new list and start time.
                        playerData.removeValue(this, "count");
                        playerData.removeValue(this, "start");
                        playerData.removeValue(this, "packets");
                    } else
                    {
                        playerData.setValue(this, "count", count);
                    }
                }
                packets.clear();
            }
        }
    }
}
