/*
 * Groups checks by category; each constant yields a bypass permission such as
 * fcheat.combat.bypass.
 */
package com.evrerio.anticheat.check;

public enum CheckType {
    COMBAT,
    MOVEMENT,
    OTHER;

    public String getBypassPermission() {
        return "fcheat." + this.name().toLowerCase() + ".bypass";
    }
}
