// Stand-in for Bukkit's Material: a few block types, enough for the checks and tests.
package org.bukkit;

public enum Material {
    AIR(false), CAVE_AIR(false), STONE(true), DIRT(true), GRASS_BLOCK(true), WATER(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    /**
     * True for blocks that stop movement; liquids and plants are not solid.
     */
    public boolean isSolid() {
        return solid;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR;
    }
}
