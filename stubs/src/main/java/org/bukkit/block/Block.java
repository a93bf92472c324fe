// Stand-in for Paper's org.bukkit.block.Block (no registry serves Paper).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    Material getType();

    void setType(Material type);

    Location getLocation();

    Block getRelative(BlockFace face);

    boolean isEmpty();

    boolean isSolid();
}
