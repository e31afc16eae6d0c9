/*
 * Carries a player, their data, a check and that check's CheckInformation to listeners of a
 * violation reset. Because the event is cancellable, a listener can stop the reset.
 */
package com.evrerio.anticheat.player;

import com.evrerio.anticheat.check.Check;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired each second on the server thread for every positive level; cancelling it keeps the level
 * even once its reset time has passed.
 */
public class ViolationResetEvent extends Event implements Cancellable {

    /**
     * One list is shared by all instances, and Bukkit reaches it through the static getHandlerList
     * when it registers listeners.
     */
    private static HandlerList handlerList = new HandlerList();
    private final Player player;
    private final PlayerData playerData;
    private final Check check;
    private final CheckInformation checkInformation;
    /**
     * Starts false, so the reset goes ahead unless a listener cancels it.
     */
    private boolean cancelled;

    /**
     * The no-argument Event constructor marks the event synchronous, so Bukkit refuses to call it
     * from any thread but the server thread.
     */
    public ViolationResetEvent(Player player, PlayerData playerData, Check check, CheckInformation checkInformation) {
        this.player = player;
        this.playerData = playerData;
        this.check = check;
        this.checkInformation = checkInformation;
    }

    public Player getPlayer() {
        return player;
    }

    public PlayerData getPlayerData() {
        return playerData;
    }

    public Check getCheck() {
        return check;
    }

    /**
     * Returns the object passed to the constructor, not a copy.
     */
    public CheckInformation getCheckInformation() {
        return checkInformation;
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
