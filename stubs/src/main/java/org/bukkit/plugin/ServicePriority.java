// Stand-in for Paper's org.bukkit.plugin.ServicePriority (no registry serves Paper).
package org.bukkit.plugin;

public enum ServicePriority {
    Normal
}
