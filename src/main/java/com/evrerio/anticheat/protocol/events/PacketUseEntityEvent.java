package com.evrerio.anticheat.protocol.events;

import com.comphenix.protocol.wrappers.EnumWrappers;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * A use-entity packet: the player attacked or interacted with an entity. Fired asynchronously
 * from the packet thread. The entity is null when the packet's entity id matched no entity.
 */
public class PacketUseEntityEvent extends Event {

    private static final HandlerList handlerList = new HandlerList();

    /**
     * Named attacker and attacked, but they are set for interactions as well as attacks.
     */
    private final Player attacker;
    private final Entity attacked;
    private final EnumWrappers.EntityUseAction action;

    public PacketUseEntityEvent(Player attacker, Entity attacked, EnumWrappers.EntityUseAction action) {
        // Asynchronous, as it is called from the packet thread.
        super(true);
        this.attacker = attacker;
        this.attacked = attacked;
        this.action = action;
    }

    public Player getAttacker() {
        return attacker;
    }

    public Entity getAttacked() {
        return attacked;
    }

    /**
     * The plain action enum, so listeners can use name() as SnifferListener does.
     */
    public EnumWrappers.EntityUseAction getAction() {
        return action;
    }

    @Override
    public HandlerList getHandlers() {
        return handlerList;
    }

    public static HandlerList getHandlerList() {
        return handlerList;
    }
}
