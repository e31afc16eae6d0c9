// Stand-in for the Bukkit API (org.bukkit.Material): a few block types, enough for the checks and tests.
package org.bukkit;

public enum Material {
    AIR(false), CAVE_AIR(false), VOID_AIR(false), STONE(true), GRASS_BLOCK(true), DIRT(true), COBBLESTONE(true),
    OAK_PLANKS(true), BEDROCK(true), SAND(true), GLASS(true), ICE(true), WATER(false), LAVA(false), GRASS(false),
    LADDER(false), VINE(false), COBWEB(false);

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
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }
}
