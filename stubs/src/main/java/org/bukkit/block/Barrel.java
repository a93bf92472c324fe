// Stand-in for Paper's org.bukkit.block.Barrel (no registry serves Paper).
package org.bukkit.block;

public interface Barrel extends Container {
}
