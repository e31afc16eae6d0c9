// Stand-in for Bukkit's EntityShootBowEvent; the bow, arrow and hand are left out.
package org.bukkit.event.entity;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class EntityShootBowEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();
    @Getter private final LivingEntity entity;
    @Getter private final float force;
    @Getter @Setter private boolean cancelled;

    public EntityShootBowEvent(LivingEntity shooter, float force) {
        this.entity = shooter;
        this.force = force;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
