// Stand-in for Bukkit's BukkitTask: a scheduled task.
package org.bukkit.scheduler;

/**
 * No cancel or task id, unlike Bukkit's BukkitTask.
 */
public interface BukkitTask {
}
