// Stand-in for the maker's server event, which no registry serves, written from KillAuraB: a player is knocked back.
package com.evrerio.event;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

@Getter
public class PlayerKnockbackEvent extends PlayerEvent {

    private static final HandlerList handlers = new HandlerList();
    private final double dx;
    private final double dy;
    private final double dz;

    /**
     * The knockback's velocity, in blocks per tick.
     */
    public PlayerKnockbackEvent(Player player, double dx, double dy, double dz) {
        super(player);
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
