// Stand-in Paper server: the scheduler. The main thread calls tick() 20 times a second.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class StandInScheduler implements BukkitScheduler {
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private volatile long now;

    private final class Task implements BukkitTask {
        private final int id = ids.incrementAndGet();
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private volatile long due;
        private volatile boolean cancelled;

        Task(Plugin owner, Runnable runnable, long delay, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.period = period;
            this.due = now + Math.max(1, delay);
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }

        void run() {
            try {
                runnable.run();
            } catch (Throwable e) {
                owner.getLogger().log(Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", e);
            }
        }
    }

    private Task add(Plugin plugin, Runnable runnable, long delay, long period) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task t = new Task(plugin, runnable, delay, period);
        tasks.add(t);
        return t;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(plugin, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, delay, Math.max(1, period));
    }

    // One tick: runs the due tasks in the order they were scheduled; a disabled plug-in's tasks are dropped.
    void tick() {
        now++;
        for (Task t : tasks) {
            // A disabled plug-in's tasks are cancelled only here, on the next tick, whereas Bukkit
            // cancels a plug-in's tasks as soon as that plug-in is disabled.
            if (!t.owner.isEnabled()) {
                t.cancel();
            } else if (!t.cancelled && t.due <= now) {
                if (t.period > 0) {
                    t.due += t.period;
                } else {
                    tasks.remove(t);
                }
                t.run();
            }
        }
    }
}
