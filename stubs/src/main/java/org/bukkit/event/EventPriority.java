// Stand-in for Paper's org.bukkit.event.EventPriority (no registry serves Paper).
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
