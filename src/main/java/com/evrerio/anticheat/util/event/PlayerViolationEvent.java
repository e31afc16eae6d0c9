package com.evrerio.anticheat.util.event;

import com.evrerio.anticheat.check.Check;
import com.evrerio.anticheat.player.PlayerData;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired by FCheat.violation before the level changes; cancelling it drops the violation.
 */
public class PlayerViolationEvent extends Event implements Cancellable {

    /**
     * Bukkit needs the static getHandlerList alongside getHandlers, and both must return the same
     * list.
     */
    private static HandlerList handlerList = new HandlerList();
    private final Player player;
    private final Check check;
    private final PlayerData playerData;
    /**
     * False until a listener cancels; whoever fired the event reads it back afterwards.
     */
    private boolean cancelled;

    public PlayerViolationEvent(Player player, Check check, PlayerData playerData) {
        // Violations also come from packet threads, and Bukkit only accepts an event fired off the
        // server thread when it is marked asynchronous.
        super(!Bukkit.isPrimaryThread());
        this.player = player;
        this.check = check;
        this.playerData = playerData;
    }

    public Player getPlayer() {
        return player;
    }

    public Check getCheck() {
        return check;
    }

    public PlayerData getPlayerData() {
        return playerData;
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

    /**
     * Bukkit looks this static method up when a listener for the event registers, so it must stay
     * static and return the same list as getHandlers.
     */
    public static HandlerList getHandlerList() {
        return handlerList;
    }
}
