// Stand-in for Paper's org.bukkit.inventory.EntityEquipment (no registry serves Paper).
package org.bukkit.inventory;

public interface EntityEquipment {
    ItemStack getItemInMainHand();

    ItemStack getItemInOffHand();

    ItemStack getHelmet();

    void setHelmet(ItemStack helmet);

    ItemStack[] getArmorContents();
}
