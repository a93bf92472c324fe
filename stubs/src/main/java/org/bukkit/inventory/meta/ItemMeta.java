// Stand-in for Paper's org.bukkit.inventory.meta.ItemMeta (no registry serves Paper).
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import net.kyori.adventure.text.Component;
import org.bukkit.enchantments.Enchantment;

public interface ItemMeta {
    Component displayName();

    void displayName(Component displayName);

    List<Component> lore();

    void lore(List<Component> lore);

    Map<Enchantment, Integer> getEnchants();

    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

    boolean removeEnchant(Enchantment ench);
}
