/*
 * Estimates server ticks per second with a task that runs every tick. It counts the runs within
 * each wall-clock second and averages each count into tps.
 */
package com.evrerio.anticheat.monitor;

import com.evrerio.anticheat.FCheat;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;

public class TPSMonitor implements Listener {

	public FCheat simplecheat;
	private double tps;

	public TPSMonitor(FCheat simplecheat) {
		this.simplecheat = simplecheat;

		Bukkit.getServer().getScheduler().runTaskTimer(this.simplecheat, new Runnable() {
			int ticks;
			long sec, currentSec;

			@Override
			public void run() {
				sec = System.currentTimeMillis() / 1000L;

				if (currentSec == sec) {
					ticks++;
				} else {
					currentSec = sec;
					// The first nonzero sample is taken as is; after that each new count is
					// averaged with the old value, so tps 20 and a count of 18 give 19.
					tps = tps == 0 ? ticks : ((tps + ticks) / 2);
					ticks = 0;
				}
			}
		}, 0L, 1L);

		this.simplecheat.registerListener(this);
	}
	
	/**
	 * The run that starts each new second resets ticks without counting itself; the value returned
	 * here adds one back.
	 */
	public double getTPS() {
		return tps + 1;
	}

}
