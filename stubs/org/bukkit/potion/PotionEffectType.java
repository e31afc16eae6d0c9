// Stand-in for Bukkit's PotionEffectType: the two effect types that are read.
package org.bukkit.potion;

public abstract class PotionEffectType {

    public static final PotionEffectType SPEED = new PotionEffectType() {
    };
    public static final PotionEffectType FAST_DIGGING = new PotionEffectType() {
    };
}
