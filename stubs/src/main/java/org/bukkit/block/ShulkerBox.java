// Stand-in for Paper's org.bukkit.block.ShulkerBox (no registry serves Paper).
package org.bukkit.block;

public interface ShulkerBox extends Container {
}
