// Stand-in for Paper's org.bukkit.scheduler.BukkitTask (no registry serves Paper).
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();

    void cancel();
}
