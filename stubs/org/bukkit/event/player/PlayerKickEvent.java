// Stand-in for Bukkit's PlayerKickEvent; the leave message is left out.
package org.bukkit.event.player;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

@Getter
@Setter
public class PlayerKickEvent extends PlayerEvent implements Cancellable {

    private static final HandlerList handlers = new HandlerList();
    private String reason;
    private boolean cancelled;

    public PlayerKickEvent(Player playerKicked, String kickReason) {
        super(playerKicked);
        this.reason = kickReason;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
