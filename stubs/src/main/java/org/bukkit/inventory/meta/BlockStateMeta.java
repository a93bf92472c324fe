// Stand-in for Paper's org.bukkit.inventory.meta.BlockStateMeta (no registry serves Paper).
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

public interface BlockStateMeta extends ItemMeta {
    BlockState getBlockState();

    void setBlockState(BlockState blockState);
}
