// Stand-in for Paper's org.bukkit.GameMode (no registry serves Paper).
package org.bukkit;

public enum GameMode {
    CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR
}
