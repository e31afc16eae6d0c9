package com.evrerio.anticheat.protocol.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * A digging packet from the player. Fired asynchronously from the packet thread, and only for the
 * three digging stages; the other dig packet types (dropping items, releasing a used item,
 * swapping hands) fire nothing.
 */
public class PacketBlockDigAnimationEvent extends Event {

    private static final HandlerList handlerList = new HandlerList();

    private final Player player;
    private final Status status;

    public PacketBlockDigAnimationEvent(Player player, Status status) {
        // True marks the event asynchronous; Bukkit rejects such an event on the server thread,
        // and its listeners run on the calling thread.
        super(true);
        this.player = player;
        this.status = status;
    }

    public Player getPlayer() {
        return player;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public HandlerList getHandlers() {
        return handlerList;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }

    /**
     * From ProtocolLib's START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK and STOP_DESTROY_BLOCK, in that
     * order.
     */
    public enum Status {
        /**
         * SnifferListener shows these names through name(), so renaming a constant changes what
         * sniffers read.
         */
        STARTED_DIGGING,
        CANCELLED_DIGGING,
        FINISHED_DIGGING
    }
}
