/*
 * Holds only the player whose arm-swing packet ProtocolLibHook received and hands it to Bukkit
 * listeners; it cannot be cancelled.
 */
package com.evrerio.anticheat.protocol.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * An arm swing packet from the player. Fired asynchronously from the packet thread.
 */
public class PacketSwingArmEvent extends Event {

    private static final HandlerList handlerList = new HandlerList();

    private final Player player;

    public PacketSwingArmEvent(Player player) {
        // Marked asynchronous, so Bukkit runs its listeners on the calling packet thread.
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
