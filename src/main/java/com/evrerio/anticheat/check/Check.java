/*
 * Base for every check: each subclass is a Bukkit Listener that holds its plugin, a one-character
 * identifier, a category and a map from each action type to the violation count that triggers it.
 * setEnabled runs onEnable or onDisable only when the flag actually changes, and disabling clears
 * this check's violations for every tracked player. register and deregister both read the same
 * flag, so setEnabled(false) must come before deregister for the listener to be removed.
 */
package com.evrerio.anticheat.check;

import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.check.action.CheckAction;
import com.evrerio.anticheat.check.action.CheckActionType;
import com.evrerio.anticheat.player.PlayerData;

import java.util.EnumMap;
import java.util.concurrent.TimeUnit;

import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public abstract class Check implements Listener {
    private final FCheat plugin;
    private final char identifier;
    private final CheckType checkType;
    /**
     * Keyed by action type, so if two CheckActions share a type, the later one in the constructor
     * arguments overwrites the earlier count.
     */
    private final EnumMap<CheckActionType, Integer> actions = new EnumMap<>(CheckActionType.class);
    /**
     * Five minutes in milliseconds, 300000; subclasses such as KillAuraA may shorten it.
     */
    private long violationResetTime = TimeUnit.MINUTES.toMillis(5);
    private boolean enabled = true;

    public Check(FCheat plugin, char identifier, CheckType checkType, CheckAction... actions) {
        this.plugin = plugin;
        this.identifier = identifier;
        this.checkType = checkType;
        for (CheckAction checkAction : actions) {
            this.actions.put(checkAction.getCheckActionType(), checkAction.getNeededViolations());
        }
    }

    public void onEnable() {

    }

    public void onDisable() {
        for (PlayerData playerData : plugin.getPlayerManager().getPlayerDataMap().values()) {
            playerData.resetViolations(this);
        }
    }

    public abstract String getName();

    public abstract String getSubType();

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Compares against the old flag before assigning, so repeated calls with the same value fire
     * no hook.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            if (!this.enabled) {
                this.onEnable();
            }
        } else if (this.enabled) {
            this.onDisable();
        }
        this.enabled = enabled;
    }

    public FCheat getPlugin() {
        return this.plugin;
    }

    public long getViolationResetTime() {
        return this.violationResetTime;
    }

    public void setViolationResetTime(long violationResetTime) {
        this.violationResetTime = violationResetTime;
    }

    public char getIdentifier() {
        return this.identifier;
    }

    public CheckType getCheckType() {
        return this.checkType;
    }

    public EnumMap<CheckActionType, Integer> getActions() {
        return this.actions;
    }

    public void register() {
        if (enabled) {
            plugin.registerListener(this);
        }
    }

    public void deregister() {
        if (!enabled) {
            HandlerList.unregisterAll(this);
        }
    }
}
