/*
 * Carries one player's click and hit totals for a single evaluation interval, with that player's
 * data, to any listener; every field is set once in the constructor and only read through getters.
 */
package com.evrerio.anticheat.check.combat.provider;

import com.evrerio.anticheat.player.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerClickEvaluateEvent extends Event
{
    /**
     * Bukkit finds listeners through the static getHandlerList, which returns the same shared list
     * as getHandlers.
     */
    private static HandlerList handlerList = new HandlerList();
    private final Player player;
    private final PlayerData playerData;
    private final int clicks, hits;

    public PlayerClickEvaluateEvent(Player player, PlayerData playerData, int clicks, int hits)
    {
        this.player = player;
        this.playerData = playerData;
        this.clicks = clicks;
        this.hits = hits;
    }

    public PlayerData getPlayerData()
    {
        return playerData;
    }

    public Player getPlayer()
    {
        return player;
    }

    public int getClicks()
    {
        return clicks;
    }

    public int getHits()
    {
        return hits;
    }

    @Override
    public HandlerList getHandlers()
    {
        return handlerList;
    }

    public static HandlerList getHandlerList()
    {
        return handlerList;
    }
}
