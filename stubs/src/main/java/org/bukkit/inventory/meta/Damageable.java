// Stand-in for Paper's org.bukkit.inventory.meta.Damageable (no registry serves Paper).
package org.bukkit.inventory.meta;

// The max-damage methods are reached by reflection (getClass().getMethod) in the plug-in.
public interface Damageable extends ItemMeta {
    int getDamage();

    void setDamage(int damage);

    boolean hasMaxDamage();

    int getMaxDamage();

    void setMaxDamage(Integer maxDamage);
}
