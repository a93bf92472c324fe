package gg.melravel.bookshelfapi.api;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Runs work on the server's main thread.
 */
public final class Task {

    private Task() {
    }

    public static void later(Plugin plugin, Runnable task, long delayTicks) {
        Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks);
    }

    /**
     * Runs the task on the next tick.
     */
    public static void run(Plugin plugin, Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }
}
