// Stand-in for Paper's org.bukkit.block.BlockState (no registry serves Paper).
package org.bukkit.block;

public interface BlockState {
}
