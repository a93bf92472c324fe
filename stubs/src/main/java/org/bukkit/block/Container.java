// Stand-in for Paper's org.bukkit.block.Container (no registry serves Paper).
package org.bukkit.block;

import org.bukkit.inventory.BlockInventoryHolder;

public interface Container extends BlockState, BlockInventoryHolder {
}
