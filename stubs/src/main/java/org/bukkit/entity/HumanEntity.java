// Stand-in for Paper's org.bukkit.entity.HumanEntity (no registry serves Paper).
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends LivingEntity, InventoryHolder {
    @Override
    PlayerInventory getInventory();

    Inventory getEnderChest();

    GameMode getGameMode();

    void setGameMode(GameMode mode);

    void setCooldown(Material material, int ticks);

    InventoryView openInventory(Inventory inventory);

    InventoryView getOpenInventory();

    void closeInventory();
}
