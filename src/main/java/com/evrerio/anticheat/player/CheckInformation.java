/*
 * Holds one check's violation state for one player. It keeps a violation level, a reset time that
 * PlayerManager compares with System.currentTimeMillis, and a concurrent map for the check's own
 * per-player values.
 */
package com.evrerio.anticheat.player;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CheckInformation {
    private ConcurrentMap<String, Object> stored;
    private int vl;
    private long resetTime;

    public CheckInformation() {
        this.stored = new ConcurrentHashMap<>();
        this.vl = 0;
        this.resetTime = 0;
    }

    /**
     * Clears vl and resetTime but keeps the stored values.
     */
    public void reset() {
        vl = 0;
        resetTime = 0;
    }

    public int getVl() {
        return vl;
    }

    public void setVl(int vl) {
        this.vl = vl;
    }

    public long getResetTime() {
        return resetTime;
    }

    public void setResetTime(long resetTime) {
        this.resetTime = resetTime;
    }

    public ConcurrentMap<String, Object> getStored() {
        return stored;
    }
}
