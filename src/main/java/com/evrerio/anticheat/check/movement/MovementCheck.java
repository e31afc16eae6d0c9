package com.evrerio.anticheat.check.movement;

import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.check.Check;
import com.evrerio.anticheat.check.CheckType;
import com.evrerio.anticheat.check.action.CheckAction;
import com.evrerio.anticheat.player.PlayerData;

import org.apache.commons.lang.WordUtils;
import org.bukkit.entity.Player;

/**
 * Movement check whose subtype and display name come from its MovementCheckType.
 */
public class MovementCheck extends Check
{
    private final MovementCheckType movementCheckType;

    public MovementCheck(FCheat plugin, MovementCheckType movementCheckType, char identifier, CheckAction... actions)
    {
        super(plugin, identifier, CheckType.MOVEMENT, actions);
        this.movementCheckType = movementCheckType;
    }

    public MovementCheckType getMovementCheckType()
    {
        return movementCheckType;
    }

    @Override
    public String getSubType()
    {
        return this.movementCheckType.name().toLowerCase();
    }

    @Override
    public String getName()
    {
        // With subtype "speed" and identifier 'B', this gives "Speed (B)".
        return WordUtils.capitalize(this.getSubType()) + " (" + this.getIdentifier() + ")";
    }

    /**
     * Flight, a vehicle, or velocity from a hit or an explosion can carry a player further than
     * its own movement, so the movement checks skip such a player.
     */
    protected boolean isExempt(Player player, PlayerData playerData)
    {
        return player.getAllowFlight() || player.getVehicle() != null || playerData.getLastVelocityVector() != null;
    }
}
