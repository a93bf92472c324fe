// Stand-in for Paper's block implementation (CraftBlock) (no registry serves Paper).
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

// A view of one position; the type lives in the world.
public record StandInBlock(StandInWorld world, int x, int y, int z) implements Block {
    @Override
    public Material getType() {
        return world.typeAt(x, y, z);
    }

    @Override
    public void setType(Material type) {
        world.blocks.put(this, type);
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return new StandInBlock(world, x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    @Override
    public boolean isEmpty() {
        return getType().isAir();
    }

    @Override
    public boolean isSolid() {
        return getType().isSolid();
    }
}
