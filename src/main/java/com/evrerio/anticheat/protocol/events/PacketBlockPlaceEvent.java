package com.evrerio.anticheat.protocol.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * A packet from the player placing a block or using an item on a block. Fired asynchronously
 * from the packet thread.
 */
public class PacketBlockPlaceEvent extends Event {

    private static final HandlerList handlerList = new HandlerList();

    private final Player player;

    public PacketBlockPlaceEvent(Player player) {
        // Asynchronous, so Bukkit rejects it on the server thread; its listeners run on the packet
        // thread.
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
