// Stand-in for the Bukkit API (org.bukkit.potion.PotionEffectType): the two effect types that are read.
package org.bukkit.potion;

public abstract class PotionEffectType {

    public static final PotionEffectType SPEED = named(1, "SPEED");
    public static final PotionEffectType FAST_DIGGING = named(3, "FAST_DIGGING");

    private final int id;

    protected PotionEffectType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public abstract String getName();

    @Override
    public String toString() {
        return "PotionEffectType[" + id + ", " + getName() + "]";
    }

    private static PotionEffectType named(int id, String name) {
        return new PotionEffectType(id) {
            @Override
            public String getName() {
                return name;
            }
        };
    }
}
