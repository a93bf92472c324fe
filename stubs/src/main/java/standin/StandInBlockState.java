// Stand-in for Paper's container block states (CraftChest, CraftBarrel, CraftShulkerBox) (no registry serves Paper).
package standin;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;

// The state an item of a container block carries: 27 slots, as chests, barrels and shulker boxes have.
public class StandInBlockState implements BlockState, BlockInventoryHolder {
    private final Material type;
    final StandInInventory inventory;

    StandInBlockState(Material type) {
        this.type = type;
        inventory = new StandInInventory(this, 27, Component.text(StandInEntity.nice(type.name())));
    }

    static boolean container(Material type) {
        return type == Material.CHEST || type == Material.TRAPPED_CHEST || type == Material.BARREL
                || type.name().endsWith("SHULKER_BOX");
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    StandInBlockState copy() {
        StandInBlockState c = new StandInBlockState(type);
        c.inventory.setContents(inventory.getContents());
        return c;
    }
}
