// Stand-in for Bukkit's PlayerMoveEvent: a player moves; cancelled, it stays at from.
package org.bukkit.event.player;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerMoveEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList handlers = new HandlerList();
    @Getter @Setter private boolean cancelled;
    /**
     * Unlike Bukkit's, from and to lack setters, so handlers cannot redirect moves.
     */
    @Getter private final Location from;
    @Getter private final Location to;

    public PlayerMoveEvent(Player player, Location from, Location to) {
        super(player);
        this.from = from;
        this.to = to;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
