package com.evrerio.anticheat.update;

import com.evrerio.anticheat.FCheat;
import com.evrerio.anticheat.update.event.UpdateEvent;
import com.evrerio.anticheat.update.event.UpdateType;

import org.bukkit.Bukkit;

/**
 * Fires UpdateEvent on the server thread: TICK every tick and SEC once a second.
 */
public class UpdateTask implements Runnable {

    /**
     * Set at construction, so the first SEC comes about a second after start rather than on the
     * first tick.
     */
    private long lastSecond = System.currentTimeMillis();

    public UpdateTask(FCheat fCheat) {
        // Delay 0, period 1: runs from the next tick on, every tick. Constructing it starts the
        // timer.
        Bukkit.getScheduler().runTaskTimer(fCheat, this, 0L, 1L);
    }

    @Override
    public void run() {
        Bukkit.getPluginManager().callEvent(new UpdateEvent(UpdateType.TICK));

        // SEC follows the wall clock rather than counting ticks, so it stays about one second
        // apart while the server lags.
        long now = System.currentTimeMillis();
        // Setting to now rather than adding 1000 drops lost seconds: after a 3-second stall only
        // one SEC fires.
        if (now - lastSecond >= 1000L) {
            lastSecond = now;
            Bukkit.getPluginManager().callEvent(new UpdateEvent(UpdateType.SEC));
        }
    }
}
