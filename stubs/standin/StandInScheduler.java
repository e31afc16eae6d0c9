// The stand-in Minecraft server: its scheduler. Sync tasks run on the server thread's ticks, async tasks on a pool.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class StandInScheduler implements BukkitScheduler {

    /**
     * Sync tasks scheduled since the last tick; only the server thread touches syncTasks.
     */
    private final Queue<Task> added = new ConcurrentLinkedQueue<>();
    private final List<Task> syncTasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool();
    /**
     * Async tasks scheduled and not yet ended. A task that schedules another counts it before it
     * ends itself, so the count only reaches 0 once a whole chain has ended.
     */
    private final AtomicInteger asyncPending = new AtomicInteger();
    private volatile long currentTick;

    /**
     * One server tick: runs the sync tasks that are due, in the order they were scheduled, and
     * drops those of a disabled plugin, as Bukkit cancels them.
     */
    void tick() {
        currentTick++;
        for (Task task; (task = added.poll()) != null; ) {
            syncTasks.add(task);
        }
        for (ListIterator<Task> iterator = syncTasks.listIterator(); iterator.hasNext(); ) {
            Task task = iterator.next();
            if (!task.owner().isEnabled()) {
                iterator.remove();
            } else if (task.nextRun() <= currentTick) {
                task.run();
                if (task.period() < 0) {
                    iterator.remove();
                } else {
                    iterator.set(new Task(task.owner(), task.runnable(), task.period(), currentTick + Math.max(1, task.period())));
                }
            }
        }
    }

    /**
     * Waits a while for running async tasks, such as database writes, to end.
     */
    void shutdown() {
        async.shutdown();
        try {
            async.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Waits until no async task is pending, including those that async tasks set off in turn, and
     * until the sync tasks scheduled meanwhile have reached a tick.
     */
    void awaitAsync() throws InterruptedException {
        while (asyncPending.get() > 0 || !added.isEmpty()) {
            Thread.sleep(5);
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, -1);
    }

    /**
     * As in Bukkit, a negative period runs the task once and a period of 0 counts as 1.
     */
    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // No enabled check; Bukkit throws IllegalPluginAccessException for a disabled plugin's
        // task.
        Task scheduled = new Task(plugin, task, period, currentTick + delay);
        added.add(scheduled);
        return scheduled;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task scheduled = new Task(plugin, task, -1, 0);
        asyncPending.incrementAndGet();
        // Starts at once; Bukkit hands an async task to its pool only on the next tick.
        async.execute(() -> {
            try {
                scheduled.run();
            } finally {
                asyncPending.decrementAndGet();
            }
        });
        return scheduled;
    }

    private record Task(Plugin owner, Runnable runnable, long period, long nextRun) implements BukkitTask {

        /**
         * An exception is logged and does not stop the other tasks, or this one's next runs.
         */
        void run() {
            try {
                runnable.run();
            } catch (Throwable ex) {
                owner.getLogger().log(Level.WARNING, "Task for " + owner.getName() + " generated an exception", ex);
            }
        }
    }
}
