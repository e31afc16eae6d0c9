package com.evrerio.anticheat.check.movement.provider;

import com.evrerio.anticheat.player.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * One change of a player's position, raised by MovementListener for the movement checks.
 * Cancelling it cancels the Bukkit move, so the player is held at its last position.
 */
public class PacketedMovementEvent extends Event implements Cancellable {

    /**
     * Bukkit needs the static getHandlerList alongside getHandlers, and both must return the same
     * list.
     */
    private static HandlerList handlerList = new HandlerList();
    /**
     * All fields but the cancelled flag are set once, in the constructor.
     */
    private final Player player;
    private final PlayerData playerData;
    private final PlayerMoveEvent moveEvent;
    private final long time;
    /**
     * Starts false. FlyA, FlyB, FlyC and SpeedA only ever set it to true, so any one of them
     * cancelling is enough.
     */
    private boolean cancelled;

    /**
     * Uses the default Event constructor, so the event is synchronous and Bukkit rejects a call to
     * it from any thread but the server thread.
     */
    public PacketedMovementEvent(Player player, PlayerData playerData, PlayerMoveEvent moveEvent, long time) {
        this.player = player;
        this.playerData = playerData;
        this.moveEvent = moveEvent;
        this.time = time;
    }

    public Player getPlayer() {
        return player;
    }

    public PlayerData getPlayerData() {
        return playerData;
    }

    public PlayerMoveEvent getMoveEvent() {
        return moveEvent;
    }

    /**
     * When the move was seen, in milliseconds since the epoch.
     */
    public long getTime() {
        return time;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return handlerList;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }
}
