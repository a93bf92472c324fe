// Stand-in for Paper's org.bukkit.WorldType (no registry serves Paper).
package org.bukkit;

public enum WorldType {
    NORMAL, FLAT
}
