package com.evrerio.anticheat.protocol.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * A movement packet from the player: on-ground status only, position, look, or position and
 * look. Fired asynchronously from the packet thread.
 */
public class PacketPlayerEvent extends Event {

    private static final HandlerList handlerList = new HandlerList();

    private final Player player;

    public PacketPlayerEvent(Player player) {
        // Asynchronous, as it is called from the packet thread. No position is carried, so
        // listeners learn only that a movement packet came.
        super(true);
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public HandlerList getHandlers() {
        return handlerList;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }
}
