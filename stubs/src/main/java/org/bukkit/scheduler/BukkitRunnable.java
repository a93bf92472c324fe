// Stand-in for Paper's org.bukkit.scheduler.BukkitRunnable (no registry serves Paper).
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized BukkitTask runTask(Plugin plugin) {
        check();
        return task = Bukkit.getScheduler().runTask(plugin, (Runnable) this);
    }

    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) {
        check();
        return task = Bukkit.getScheduler().runTaskLater(plugin, (Runnable) this, delay);
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        check();
        return task = Bukkit.getScheduler().runTaskTimer(plugin, (Runnable) this, delay, period);
    }

    public synchronized void cancel() {
        if (task == null) {
            throw new IllegalStateException("Not scheduled yet");
        }
        task.cancel();
    }

    private void check() {
        if (task != null) {
            throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        }
    }
}
