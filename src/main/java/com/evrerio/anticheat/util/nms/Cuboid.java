package com.evrerio.anticheat.util.nms;

import org.bukkit.util.Vector;

/**
 * An axis-aligned box between a min and a max corner.
 */
public class Cuboid {

    private final double minX, minY, minZ;
    private final double maxX, maxY, maxZ;

    public Cuboid(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    /**
     * Returns a new box shifted by the vector; this box is unchanged.
     */
    public Cuboid move(Vector vector) {
        return new Cuboid(minX + vector.getX(), minY + vector.getY(), minZ + vector.getZ(),
                maxX + vector.getX(), maxY + vector.getY(), maxZ + vector.getZ());
    }

    /**
     * Distance in the x-z plane from the point to the box. Height is ignored, so it is 0 for a
     * point inside, above or below the box.
     */
    public double horizontalDistance(double x, double z) {
        // The gap along x is 0 when x lies within [minX, maxX], else the distance to the nearer
        // face. For example, x 2 against a box from 0 to 1 gives 1.
        double dx = Math.max(0.0, Math.max(minX - x, x - maxX));
        double dz = Math.max(0.0, Math.max(minZ - z, z - maxZ));
        // Gaps on both axes combine as a corner distance: dx 3 and dz 4 give 5.
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * The bounds are inclusive, so a point exactly on a face counts as inside.
     */
    public boolean contains(Vector point) {
        return point.getX() >= minX && point.getX() <= maxX
                && point.getY() >= minY && point.getY() <= maxY
                && point.getZ() >= minZ && point.getZ() <= maxZ;
    }
}
