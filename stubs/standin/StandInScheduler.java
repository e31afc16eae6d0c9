// The stand-in Minecraft server: its scheduler. Sync tasks run on the server thread's ticks, async tasks on a pool.
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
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

    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    /**
     * Sync tasks scheduled since the last tick; only the server thread touches syncTasks.
     */
    private final Queue<Task> added = new ConcurrentLinkedQueue<>();
    private final List<Task> syncTasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Stand-in async task");
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    /**
     * One server tick: runs the sync tasks that are due, in the order they were scheduled.
     */
    void tick() {
        currentTick++;
        for (Task task; (task = added.poll()) != null; ) {
            syncTasks.add(task);
        }
        for (Iterator<Task> iterator = syncTasks.iterator(); iterator.hasNext(); ) {
            Task task = iterator.next();
            if (task.cancelled) {
                iterator.remove();
            } else if (task.nextRun <= currentTick) {
                task.run();
                if (task.period > 0 && !task.cancelled) {
                    task.nextRun = currentTick + task.period;
                } else {
                    task.cancel();
                    iterator.remove();
                }
            }
        }
    }

    void shutdown() throws InterruptedException {
        async.shutdown();
        async.awaitTermination(10, TimeUnit.SECONDS);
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
     * As in Bukkit, a delay below 1 still waits for the next tick, a period of 0 counts as 1 and
     * a negative period runs the task once.
     */
    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task scheduled = new Task(plugin, task, period == 0 ? 1 : period);
        scheduled.nextRun = currentTick + Math.max(0, delay);
        added.add(scheduled);
        return scheduled;
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task scheduled = new Task(plugin, task, -1);
        async.execute(() -> {
            if (!scheduled.cancelled) {
                scheduled.run();
            }
            scheduled.cancel();
        });
        return scheduled;
    }

    @Override
    public void cancelTask(int taskId) {
        Task task = tasks.get(taskId);
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task task : tasks.values()) {
            if (task.owner == plugin) {
                task.cancel();
            }
        }
    }

    private final class Task implements BukkitTask {

        private final int id = ids.incrementAndGet();
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private volatile long nextRun;
        private volatile boolean cancelled;

        Task(Plugin owner, Runnable runnable, long period) {
            if (!owner.isEnabled()) {
                throw new IllegalStateException("Plugin attempted to register task while disabled");
            }
            this.owner = owner;
            this.runnable = runnable;
            this.period = period;
            tasks.put(id, this);
        }

        /**
         * An exception is logged and does not stop the other tasks, or this one's next runs.
         */
        void run() {
            try {
                runnable.run();
            } catch (Throwable ex) {
                owner.getLogger().log(Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", ex);
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(id);
        }
    }
}
