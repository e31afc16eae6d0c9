/*
 * Update kinds an UpdateEvent carries; the combat tests treat SEC as the per-second boundary.
 */
package com.evrerio.anticheat.update.event;

public enum UpdateType {

    TICK,
    SEC

}
