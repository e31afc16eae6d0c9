// Stand-in for the Bukkit API (org.bukkit.event.player.PlayerChatTabCompleteEvent): a player tab-completes chat.
// The completions list is left out.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerChatTabCompleteEvent extends PlayerEvent {

    private static final HandlerList handlers = new HandlerList();
    private final String message;

    public PlayerChatTabCompleteEvent(Player who, String message) {
        super(who);
        this.message = message;
    }

    public String getChatMessage() {
        return message;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
