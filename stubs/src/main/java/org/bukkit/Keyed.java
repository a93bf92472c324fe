// Stand-in for Paper's org.bukkit.Keyed (no registry serves Paper).
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
