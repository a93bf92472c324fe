// Stand-in for Paper's org.bukkit.event.Listener (no registry serves Paper).
package org.bukkit.event;

public interface Listener {
}
