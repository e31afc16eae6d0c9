/*
 * Kinds of response a check can tie to a violation threshold.
 */
package com.evrerio.anticheat.check.action;

public enum CheckActionType {
   NOTIFY,
   BAN,
   JUDGEMENT_DAY;
}
