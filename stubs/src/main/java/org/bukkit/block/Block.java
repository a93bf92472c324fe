// Stand-in for Paper's org.bukkit.block.Block (no registry serves Paper).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    void setType(Material type);

    BlockState getState();

    World getWorld();

    Location getLocation();

    int getX();

    int getY();

    int getZ();

    Block getRelative(BlockFace face);

    boolean isEmpty();

    boolean isSolid();
}
