package gg.melravel.bookshelfapi.api.util;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * bStats metrics for a plug-in; plugins/bStats/config.yml turns them off.
 */
public class Metrics {

    public Metrics(JavaPlugin plugin, int serviceId) {
        new org.bstats.bukkit.Metrics(plugin, serviceId);
    }
}
