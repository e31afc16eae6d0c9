/*
 * Flags attacks on players whose horizontal reach exceeds an allowance of 3.25 blocks plus a
 * margin that grows as server TPS drops below 20. The teleport, death, respawn and knockback
 * listeners store timestamps in each player's PlayerData under this check. The move listener keeps
 * a running average of each player's movement direction and horizontal speed. When an attack
 * packet arrives and both players are settled, findReach measures the distance now and again one
 * tick later, and the smaller value is compared with the allowance.
 */
package com.evrerio.anticheat.check.combat;

import com.comphenix.protocol.wrappers.EnumWrappers;
import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.check.action.CheckAction;
import com.evrerio.anticheat.check.action.CheckActionType;
import com.evrerio.anticheat.check.combat.provider.CombatListener;
import com.evrerio.anticheat.player.PlayerData;
import com.evrerio.anticheat.protocol.events.PacketUseEntityEvent;
import com.evrerio.anticheat.util.MathUtil;
import com.evrerio.anticheat.util.nms.Cuboid;
import com.evrerio.anticheat.util.nms.NMSUtil;
import com.evrerio.event.PlayerKnockbackEvent;

import java.text.DecimalFormat;
import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.util.Vector;

public class KillAuraB extends CombatCheck {

    /**
     * Base allowance in blocks. It is also added back to the excess when the reported reach is
     * formatted.
     */
    private final double REACH_VALUE = 3.25;

    public KillAuraB(FCheat plugin) {
        super(plugin, CombatCheckType.KILLAURA, 'B', new CheckAction(CheckActionType.NOTIFY, 3), new CheckAction(CheckActionType.BAN, 10));
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = getPlugin().getPlayerManager().getData(player);
        if (playerData != null) {
            // onEntityUse and the delayed recheck read this timestamp to skip attacks within 750
            // ms of a teleport by either player.
            playerData.setValue(this, "teleported", System.currentTimeMillis());
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        PlayerData playerData = getPlugin().getPlayerManager().getData(player);
        if (playerData != null) {
            // Death and respawn write the same key, so the attacker's 2000 ms grace period starts
            // again on respawn.
            playerData.setValue(this, "dead", System.currentTimeMillis());
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = getPlugin().getPlayerManager().getData(player);
        if (playerData != null) {
            playerData.setValue(this, "dead", System.currentTimeMillis());
        }
    }

    @EventHandler
    public void onPlayerKnockback(PlayerKnockbackEvent event) {
        Player player = event.getPlayer();
        PlayerData playerData = getPlugin().getPlayerManager().getData(player);
        if (playerData != null) {
            // onEntityUse reads only the time. It skips an attack while either player is within
            // 100 ms plus a quarter of their ping after a knockback.
            playerData.setValue(this, "lastKnockback", System.currentTimeMillis());
            playerData.setValue(this, "lastKnockbackVelocity", new Vector(event.getDx(), event.getDy(), event.getDz()));
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location from = event.getFrom();
        Location to = event.getTo();
        // Bukkit's Location.subtract throws an exception when the two locations are in different
        // worlds, so cross-world moves are skipped.
        if (from.getWorld() == to.getWorld()) {
            // The vector points from the new position back to the old one, with Y divided by 5 so
            // vertical motion counts less, and is then scaled to unit length. For example, from
            // (0,0,0) to (1,5,0) gives (-1,-5,0), then (-1,-1,0), then about (-0.707,-0.707,0).
            Vector diff = from.clone().subtract(to.clone()).toVector().divide(new Vector(1, 5, 1)).normalize();
            // A move with no change in position normalizes a zero vector, which gives NaN
            // components, so such moves leave both averages unchanged.
            if (!Double.isNaN(diff.getX()) && !Double.isNaN(diff.getY()) && !Double.isNaN(diff.getZ())) {
                PlayerData playerData = getPlugin().getPlayerManager().getData(player);
                if (playerData != null) {
                    // The stored Vector is mutated in place by the multiply and add calls below,
                    // so the average needs no second setValue.
                    Vector currentDelta = (Vector) playerData.getValue(this, "currentDelta");
                    if (currentDelta == null) {
                        currentDelta = new Vector();
                        playerData.setValue(this, "currentDelta", currentDelta);
                    }
                    // Smoothed movement direction and speed
                    currentDelta.multiply(3).add(diff).multiply(0.25);
                    double movementSpeed = MathUtil.getHorizontalVector(from.toVector()).distance(MathUtil.getHorizontalVector(to.toVector()));
                    Double currentSpeed = (Double) playerData.getValue(this, "currentSpeed");
                    if (currentSpeed == null) {
                        playerData.setValue(this, "currentSpeed", movementSpeed);
                    } else {
                        // The first sample is stored as it is; later ones use the same 3:1
                        // average. For example, 0.2 followed by 0.6 gives (0.6 + 0.6) / 4 = 0.3.
                        playerData.setValue(this, "currentSpeed", ((currentSpeed * 3.0) + movementSpeed) / 4.0);
                    }
                }
            }
        }
    }

    @EventHandler
    public void onEntityUse(PacketUseEntityEvent event) {
        // Only ATTACK actions against players are measured. Interactions and non-player targets
        // fall through without any state change.
        if (event.getAttacked() != null && event.getAttacked() instanceof Player && event.getAction() == EnumWrappers.EntityUseAction.ATTACK) {
            Player attacker = event.getAttacker();
            if (!attacker.isDead() && attacker.isOnline() && attacker.getGameMode() != GameMode.CREATIVE && attacker.getPing() < 300 && getPlugin().getTpsMonitor().getTPS() > 15.0 && !attacker.hasPermission(CombatListener.BYPASS_PERMISSION)) {
                Player attacked = (Player) event.getAttacked();
                if (attacked.isOnline() && !attacked.isDead() && attacked.getPing() < 300) {
                    PlayerData attackerData = getPlugin().getPlayerManager().getData(attacker);
                    if (attackerData != null) {
                        long teleportedAttacker = attackerData.getValueOrDefault(this, "teleported", 0L);
                        long deadAttacker = attackerData.getValueOrDefault(this, "dead", 0L);
                        long now = System.currentTimeMillis();
                        PlayerData attackedData = getPlugin().getPlayerManager().getData(attacked);
                        if (attackedData != null) {
                            long teleportAttacked = attackedData.getValueOrDefault(this, "teleported", 0L);
                            long lastKnockbackAttacked = attackedData.getValueOrDefault(this, "lastKnockback", 0L);
                            long lastKnockbackDiffAttacked = now - lastKnockbackAttacked;
                            long lastKnockbackAttacker = attackerData.getValueOrDefault(this, "lastKnockback", 0L);
                            long lastKnockbackDiffAttacker = now - lastKnockbackAttacker;
                            // The grace windows are checked against the timestamps stored by the
                            // listeners above. Missing entries default to 0, so they always pass.
                            if (now - teleportedAttacker > 750 && now - teleportAttacked > 750 && now - deadAttacker > 2000) {
                                // With 200 ms ping the window is 100 + 50 = 150 ms. The integer
                                // division drops fractions of the quarter.
                                if (lastKnockbackDiffAttacked > 100 + (attacked.getPing() / 4) && lastKnockbackDiffAttacker > 100 + (attacker.getPing() / 4)) {
                                    if (attacked.getWorld() != attacker.getWorld()) return;
                                    // A squared speed of 0.05 is a speed of about 0.22 blocks per
                                    // tick. A target that is moving faster is not measured.
                                    if (!(attacked.getVelocity().lengthSquared() < 0.05)) return;
                                    if (!(attacker.getVelocity().lengthSquared() < 0.05)) return;

                                    // At 18 TPS the margin is |1 - 0.9| * 5 = 0.5, giving 3.75.
                                    // Since TPS is above 15 here, the margin stays below 1.25. The
                                    // allowance is fixed now and reused after the delay.
                                    double maxReach = REACH_VALUE + Math.max(0.0, Math.abs(1.0 - (getPlugin().getTpsMonitor().getTPS() / 20.0))) * 5.0;
                                    double originalReach = findReach(attacker, attackerData, attacked, attackedData);
                                    // Measure again one tick later and use the smaller of both distances
                                    Bukkit.getScheduler().runTaskLater(getPlugin(), () -> {
                                        // This runs before the online check below, so it reads the
                                        // state of players who may already have left.
                                        double nextReach = findReach(attacker, attackerData, attacked, attackedData);
                                        if (!attacked.isOnline() || !attacker.isOnline()) {
                                            return;
                                        }
                                        // These are read again because a teleport or death during
                                        // the tick would have updated the timestamps.
                                        long newTeleportedAttacker = attackerData.getValueOrDefault(this, "teleported", 0L);
                                        long newDeadAttacker = attackerData.getValueOrDefault(this, "dead", 0L);
                                        long newTeleportedAttacked = attackedData.getValueOrDefault(this, "teleported", 0L);
                                        long newNow = System.currentTimeMillis();

                                        if (!(getPlugin().getTpsMonitor().getTPS() > 15.0)) return;
                                        if (newNow - newTeleportedAttacker <= 750) return;
                                        if (newNow - newTeleportedAttacked <= 750) return;
                                        if (newNow - newDeadAttacker <= 2000) return;
                                        if (attacked.getWorld() != attacker.getWorld()) return;

                                        // Example: 3.6 against an allowance of 3.25 gives a ratio
                                        // of about 1.107 and an excess of 0.35, so a violation is
                                        // raised. The report shows 3.25 + 0.35 and 110. The excess
                                        // must be under 10 blocks to flag.
                                        double distance = Math.min(originalReach, nextReach);
                                        double perc = distance / maxReach;
                                        double diff = distance - maxReach;
                                        if (diff < 10.0 && perc > 1.0) {
                                            getPlugin().violation(this, attacker, "Reach: " + new DecimalFormat("#.##").format(REACH_VALUE + diff), "Percentage: " + (int) (perc * 100.0) + "%)");
                                        }
                                    }, 1L);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each player is shifted along their smoothed direction by speed * (ping/50 + 1) * 2. Ping is
     * divided as an integer, so 120 ms gives a factor of 3 and an offset of 6 × speed. Four
     * horizontal distances are taken between the target's box and the attacker's position, pairing
     * current and predicted positions of both players. The smallest non-NaN value is returned, or
     * 0 when all four are NaN, which never exceeds the allowance.
     */
    public Double findReach(Player attacker, PlayerData attackerData, Player attacked, PlayerData attackedData) {
        double currentSpeedAttacker = attackerData.getValueOrDefault(this, "currentSpeed", 0.0);
        // The clone keeps the stored average from being scaled. A player with no recorded moves
        // gets a zero offset from the defaults.
        Vector currentDeltaAttacker = attackerData.getValueOrDefault(this, "currentDelta", new Vector()).clone().multiply((currentSpeedAttacker * ((attacker.getPing() / 50) + 1) * 2));
        double currentSpeedAttacked = attackedData.getValueOrDefault(this, "currentSpeed", 0.0);
        Vector currentDeltaAttacked = attackedData.getValueOrDefault(this, "currentDelta", new Vector()).clone().multiply((currentSpeedAttacked * ((attacked.getPing() / 50) + 1) * 2));

        // The box comes from NMSUtil, and only its horizontal distance to the attacker's X and Z
        // is used below.
        Cuboid currentAttackedLocation = NMSUtil.get().getBoundingBox(attacked);
        Cuboid predictedAttackedLocation = currentAttackedLocation.move(currentDeltaAttacked);

        Vector currentAttackerLocation = attacker.getLocation().toVector();
        Vector predictedAttackerLocation = currentAttackerLocation.clone().add(currentDeltaAttacker);

        // Smallest horizontal distance over current and predicted positions of both players
        double fullyPredictedDistance = predictedAttackedLocation.horizontalDistance(predictedAttackerLocation.getX(), predictedAttackerLocation.getZ());
        double currentDistance = currentAttackedLocation.horizontalDistance(currentAttackerLocation.getX(), currentAttackerLocation.getZ());
        double attackedPredictedDistance = predictedAttackedLocation.horizontalDistance(currentAttackerLocation.getX(), currentAttackerLocation.getZ());
        double attackerPredictedDistance = currentAttackedLocation.horizontalDistance(predictedAttackerLocation.getX(), predictedAttackerLocation.getZ());
        Double found = null;
        // A NaN distance is skipped, so one bad prediction cannot hide the others.
        for (double value : Arrays.asList(fullyPredictedDistance, currentDistance, attackedPredictedDistance, attackerPredictedDistance)) {
            if (!Double.isNaN(value) && (found == null || found > value)) {
                found = value;
            }
        }
        return found == null ? 0 : found;
    }
}
