package com.evrerio.anticheat.util;

import java.util.List;

import org.bukkit.util.Vector;

/**
 * Small arithmetic helpers shared by the checks.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /**
     * The mean of the values, as a double so that an average such as 48.6 ms is not rounded.
     */
    public static double averageInt(List<Integer> values) {
        // A long sum, so adding many large int values cannot wrap around as an int sum would.
        long sum = 0;
        for (int value : values) {
            sum += value;
        }
        // An empty list gives 0.0 / 0, which is NaN rather than an exception.
        return (double) sum / values.size();
    }

    /**
     * A new vector with the same x and z and y set to 0; the given vector is unchanged.
     */
    public static Vector getHorizontalVector(Vector vector) {
        return new Vector(vector.getX(), 0.0, vector.getZ());
    }
}
