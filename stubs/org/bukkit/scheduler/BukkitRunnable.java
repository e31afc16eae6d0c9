// Stand-in for Bukkit's BukkitRunnable: a task that can schedule itself.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    public BukkitTask runTask(Plugin plugin) {
        // No check against scheduling twice; Bukkit's throws IllegalStateException when the
        // runnable is already scheduled.
        return Bukkit.getScheduler().runTask(plugin, this);
    }
}
