// Stand-in for Paper's org.bukkit.entity.Mob (no registry serves Paper).
package org.bukkit.entity;

public interface Mob extends LivingEntity {
    void setTarget(LivingEntity target);
}
