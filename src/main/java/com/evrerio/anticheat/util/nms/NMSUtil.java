package com.evrerio.anticheat.util.nms;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Hitboxes, ray traces and ground tests. A live server has its own; these are computed from
 * locations, blocks and the world's players, so they run on any server.
 */
public class NMSUtil {

    /**
     * The class holds no state, so one shared instance serves every caller.
     */
    private static final NMSUtil INSTANCE = new NMSUtil();

    private static final double HALF_WIDTH = 0.3;
    private static final double HEIGHT = 1.8;
    private static final double EYE_HEIGHT = 1.62;
    private static final double RAY_LENGTH = 4.5;
    /**
     * 4.5 / 90 gives the step of 0.05 blocks.
     */
    private static final int RAY_STEPS = 90;

    public static NMSUtil get() {
        return INSTANCE;
    }

    /**
     * The player's hitbox: 0.6 wide and 1.8 high, standing on its location.
     */
    public Cuboid getBoundingBox(Player player) {
        Location location = player.getLocation();
        return new Cuboid(location.getX() - HALF_WIDTH, location.getY(), location.getZ() - HALF_WIDTH,
                location.getX() + HALF_WIDTH, location.getY() + HEIGHT, location.getZ() + HALF_WIDTH);
    }

    /**
     * What the player looks at within 4.5 blocks of its eyes, walked in steps of 0.05 blocks: the
     * first solid block, or the first other player whose hitbox the ray enters, or a miss. The
     * flags are the server ray trace's (stop on liquids, ignore blocks without a hitbox, return the
     * last block without one); here only solid blocks have a hitbox, so they change nothing.
     */
    public MovingObjectPositionWrapper getRay(Player player, boolean stopOnLiquid, boolean ignoreBlockWithoutBoundingBox, boolean returnLastUncollidableBlock) {
        World world = player.getWorld();
        Location location = player.getLocation();
        Vector point = location.toVector().add(new Vector(0.0, EYE_HEIGHT, 0.0));
        Vector step = location.getDirection().multiply(RAY_LENGTH / RAY_STEPS);
        // With <=, there are 91 samples, so the point a full 4.5 blocks out is tested too.
        for (int i = 0; i <= RAY_STEPS; i++) {
            // Blocks are tested before players at each point, so a player standing inside a solid
            // block is reported as BLOCK.
            if (point.toLocation(world).getBlock().getType().isSolid()) {
                return new MovingObjectPositionWrapper(MovingObjectPositionWrapper.HitType.BLOCK, null);
            }
            for (Player other : world.getPlayers()) {
                // The identity test skips the tracer's own hitbox, which always holds the first
                // sample because the eye height 1.62 is below the box height 1.8.
                if (other != player && getBoundingBox(other).contains(point)) {
                    return new MovingObjectPositionWrapper(MovingObjectPositionWrapper.HitType.ENTITY, other);
                }
            }
            // The step is added in place after the tests, so the first sample is the eye point
            // itself.
            point.add(step);
        }
        return new MovingObjectPositionWrapper(MovingObjectPositionWrapper.HitType.MISS, null);
    }

    /**
     * True when the block at the feet and every block under the feet within the hitbox's 0.6-wide
     * footprint is air. "Under" is the block row 0.01 below the feet: a player standing on a block
     * has its feet exactly on the block's top, so only contact counts as ground and a jump is in
     * the air from its first move.
     */
    public boolean isInAir(Location location) {
        // Any non-air block at the feet means not in air, before the footprint is looked at.
        if (!location.getBlock().getType().isAir()) {
            return false;
        }
        World world = location.getWorld();
        // Feet at y 64.0 on a block whose top is 64 give floor(63.99) = 63, the block underneath.
        int y = (int) Math.floor(location.getY() - 0.01);
        // A footprint over a block edge spans two columns. At x 0.9 it runs from floor(0.6) = 0 to
        // floor(1.2) = 1.
        for (int x = (int) Math.floor(location.getX() - HALF_WIDTH); x <= (int) Math.floor(location.getX() + HALF_WIDTH); x++) {
            for (int z = (int) Math.floor(location.getZ() - HALF_WIDTH); z <= (int) Math.floor(location.getZ() + HALF_WIDTH); z++) {
                if (!world.getBlockAt(x, y, z).getType().isAir()) {
                    return false;
                }
            }
        }
        return true;
    }
}
