/*
 * Combat subtypes; each gives a finer bypass permission such as fcheat.combat.killaura.bypass.
 */
package com.evrerio.anticheat.check.combat;

import com.evrerio.anticheat.check.CheckType;

public enum CombatCheckType {
    AUTOCLICKER,
    FASTUSE,
    KILLAURA;

    public String getBypassPermission() {
        return "fcheat." + CheckType.COMBAT.name().toLowerCase() + "." + this.name().toLowerCase() + ".bypass";
    }
}
