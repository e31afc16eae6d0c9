/*
 * Names the movement check subtypes and builds each one's bypass permission, such as
 * fcheat.movement.fly.bypass.
 */
package com.evrerio.anticheat.check.movement;

import com.evrerio.anticheat.check.CheckType;

public enum MovementCheckType
{
    FLY, SPEED;

    public String getBypassPermission()
    {
        return "fcheat."+ CheckType.MOVEMENT.name().toLowerCase()+"."+ this.name().toLowerCase()+".bypass";
    }
}
