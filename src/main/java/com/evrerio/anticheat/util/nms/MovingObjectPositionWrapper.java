package com.evrerio.anticheat.util.nms;

import org.bukkit.entity.Entity;

/**
 * The result of a ray trace: a block, an entity, or nothing.
 */
public class MovingObjectPositionWrapper {

    private final HitType hitType;
    private final Entity entity;

    public MovingObjectPositionWrapper(HitType hitType, Entity entity) {
        this.hitType = hitType;
        this.entity = entity;
    }

    public HitType getHitType() {
        return hitType;
    }

    /**
     * The entity hit; null unless the hit type is ENTITY.
     */
    public Entity getEntity() {
        return entity;
    }

    /**
     * BLOCK carries no block, only the fact that one was hit; ENTITY is the only type with an
     * entity set.
     */
    public enum HitType {
        MISS, BLOCK, ENTITY
    }
}
