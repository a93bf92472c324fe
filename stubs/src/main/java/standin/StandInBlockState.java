// Stand-in for Paper's block state implementations (CraftBlockState, CraftChest...) (no registry serves Paper).
package standin;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.block.Barrel;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Container;
import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.Inventory;

public class StandInBlockState implements BlockState {
    private final Material type;

    StandInBlockState(Material type) {
        this.type = type;
    }

    // Chests, barrels and shulker boxes are containers with 27 slots.
    static StandInBlockState of(Material type) {
        return switch (type) {
            case CHEST, TRAPPED_CHEST -> new ChestState(type);
            case BARREL -> new BarrelState(type);
            default -> type.name().endsWith("SHULKER_BOX") ? new ShulkerState(type) : new StandInBlockState(type);
        };
    }

    @Override
    public Material getType() {
        return type;
    }

    StandInBlockState copy() {
        return of(type);
    }

    public static class ContainerState extends StandInBlockState implements Container {
        final StandInInventory inventory;

        ContainerState(Material type) {
            super(type);
            inventory = new StandInInventory(this, 27, Component.text(StandInEntity.nice(type.name())));
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }

        @Override
        StandInBlockState copy() {
            ContainerState c = (ContainerState) super.copy();
            c.inventory.setContents(inventory.getContents());
            return c;
        }
    }

    public static class ChestState extends ContainerState implements Chest {
        ChestState(Material type) {
            super(type);
        }
    }

    public static class BarrelState extends ContainerState implements Barrel {
        BarrelState(Material type) {
            super(type);
        }
    }

    public static class ShulkerState extends ContainerState implements ShulkerBox {
        ShulkerState(Material type) {
            super(type);
        }
    }
}
