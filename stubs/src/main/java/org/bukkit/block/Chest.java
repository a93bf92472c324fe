// Stand-in for Paper's org.bukkit.block.Chest (no registry serves Paper).
package org.bukkit.block;

public interface Chest extends Container {
}
