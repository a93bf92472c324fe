// Stand-in for Paper's org.bukkit.scheduler.BukkitRunnable (no registry serves Paper).
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Offers only timer scheduling; Bukkit also has runTask and runTaskLater.
 */
public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        if (task != null) {
            throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        }
        return task = Bukkit.getScheduler().runTaskTimer(plugin, (Runnable) this, delay, period);
    }

    public synchronized void cancel() {
        if (task == null) {
            throw new IllegalStateException("Not scheduled yet");
        }
        task.cancel();
    }
}
