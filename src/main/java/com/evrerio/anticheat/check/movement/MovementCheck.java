package com.evrerio.anticheat.check.movement;

import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.check.Check;
import com.evrerio.anticheat.check.CheckType;
import com.evrerio.anticheat.check.action.CheckAction;

import org.apache.commons.lang.WordUtils;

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
}
