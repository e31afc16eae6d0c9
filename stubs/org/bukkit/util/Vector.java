// Stand-in for Bukkit's Vector: a mutable 3D vector.
package org.bukkit.util;

import lombok.Getter;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * As in Bukkit, the arithmetic changes this vector and returns it; clone before changing a
 * vector that is shared. Normalizing a zero vector gives NaN components.
 */
@Getter
public class Vector {

    protected double x;
    protected double y;
    protected double z;

    public Vector() {
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector add(Vector vec) {
        x += vec.x;
        y += vec.y;
        z += vec.z;
        return this;
    }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public Vector divide(Vector vec) {
        x /= vec.x;
        y /= vec.y;
        z /= vec.z;
        return this;
    }

    public Vector normalize() {
        return multiply(1 / length());
    }

    public double length() {
        return Math.sqrt(lengthSquared());
    }

    public double lengthSquared() {
        return x * x + y * y + z * z;
    }

    public double distance(Vector o) {
        return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z));
    }

    public Location toLocation(World world) {
        return new Location(world, x, y, z);
    }

    /**
     * Without equals or hashCode, vectors compare by identity; Bukkit's compare components within
     * an epsilon.
     */
    @Override
    public Vector clone() {
        return new Vector(x, y, z);
    }
}
