// Stand-in for Paper's player inventory and entity equipment (CraftInventoryPlayer) (no registry serves Paper).
package standin;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

// 41 slots: 0-8 hotbar (slot 0 held), 9-35 storage, 36 boots, 37 leggings, 38 chestplate, 39 helmet, 40 off hand.
public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    public StandInPlayerInventory() {
        super(null, 41, Component.text("Crafting"));
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    @Override
    public int getHeldItemSlot() {
        return 0;
    }

    // An empty hand holds air, never null.
    @Override
    public ItemStack getItemInMainHand() {
        return items[0] != null ? items[0] : new ItemStack(Material.AIR);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return items[40] != null ? items[40] : new ItemStack(Material.AIR);
    }

    @Override
    public ItemStack getHelmet() {
        return items[39];
    }

    @Override
    public void setHelmet(ItemStack helmet) {
        setItem(39, helmet);
    }

    @Override
    public ItemStack[] getArmorContents() {
        return new ItemStack[] {items[36], items[37], items[38], items[39]};
    }
}
