// Stand-in for Paper's org.bukkit.entity.LivingEntity (no registry serves Paper).
package org.bukkit.entity;

import org.bukkit.attribute.Attributable;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Entity, Attributable {
    double getHealth();

    void setHealth(double health);

    void damage(double amount);

    Player getKiller();

    void setKiller(Player killer);

    boolean addPotionEffect(PotionEffect effect);

    void removePotionEffect(PotionEffectType type);

    boolean hasPotionEffect(PotionEffectType type);

    EntityEquipment getEquipment();
}
