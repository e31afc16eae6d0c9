package com.evrerio.anticheat.update.event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired on the server thread by UpdateTask, once per tick or once per second.
 */
public class UpdateEvent extends Event {

    /**
     * Bukkit needs the static getHandlerList alongside getHandlers, and both must return the same
     * list.
     */
    private static HandlerList handlerList = new HandlerList();
    private final UpdateType updateType;

    /**
     * The default Event constructor makes it synchronous, matching UpdateTask calling it on the
     * server thread.
     */
    public UpdateEvent(UpdateType updateType) {
        this.updateType = updateType;
    }

    /**
     * TICK and SEC share one handler list, so every listener receives both and must check the
     * type.
     */
    public UpdateType getUpdateType() {
        return updateType;
    }

    @Override
    public HandlerList getHandlers() {
        return handlerList;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }
}
