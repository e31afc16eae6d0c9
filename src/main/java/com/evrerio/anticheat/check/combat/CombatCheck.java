/*
 * Adds a combat subtype to Check under the COMBAT category. The subtype is the lowercased enum
 * name, and the display name capitalizes it and appends the identifier, e.g. AUTOCLICKER with 'A'
 * gives "Autoclicker (A)".
 */
package com.evrerio.anticheat.check.combat;

import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.check.Check;
import com.evrerio.anticheat.check.CheckType;
import com.evrerio.anticheat.check.action.CheckAction;

import org.apache.commons.lang.WordUtils;

public class CombatCheck extends Check {
    private final CombatCheckType combatCheckType;

    public CombatCheck(FCheat plugin, CombatCheckType combatCheckType, char identifier, CheckAction... actions) {
        super(plugin, identifier, CheckType.COMBAT, actions);
        this.combatCheckType = combatCheckType;
    }

    public CombatCheckType getCombatCheckType() {
        return this.combatCheckType;
    }

    @Override
    public String getSubType() {
        return this.combatCheckType.name().toLowerCase();
    }

    @Override
    public String getName() {
        // capitalize uppercases only the first letter of each word, so "fastuse" becomes
        // "Fastuse".
        return WordUtils.capitalize(this.getSubType()) + " (" + this.getIdentifier() + ")";
    }
}
