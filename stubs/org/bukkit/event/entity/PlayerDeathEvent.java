// Stand-in for Bukkit's PlayerDeathEvent, with its own handler list; the death message and drops are left out.
package org.bukkit.event.entity;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerDeathEvent extends Event {

    /**
     * Bukkit's shares EntityDeathEvent's handler list, so its handlers receive it too.
     */
    private static final HandlerList handlers = new HandlerList();
    @Getter private final Player entity;

    public PlayerDeathEvent(Player player) {
        this.entity = player;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
