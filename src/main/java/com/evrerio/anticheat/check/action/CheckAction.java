/*
 * Immutable pair of an action type and the violation count needed for it; Check's constructor
 * copies both into its action map.
 */
package com.evrerio.anticheat.check.action;

public class CheckAction {
    private final CheckActionType checkActionType;
    private final int neededViolations;

    public CheckAction(CheckActionType checkActionType, int neededViolations) {
        this.checkActionType = checkActionType;
        this.neededViolations = neededViolations;
    }

    public CheckActionType getCheckActionType() {
        return this.checkActionType;
    }

    public int getNeededViolations() {
        return this.neededViolations;
    }
}
