// Stand-in for Bukkit's PlayerChatTabCompleteEvent; the completions are left out.
package org.bukkit.event.player;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerChatTabCompleteEvent extends PlayerEvent {

    private static final HandlerList handlers = new HandlerList();
    @Getter private final String chatMessage;

    public PlayerChatTabCompleteEvent(Player who, String message) {
        super(who);
        this.chatMessage = message;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
