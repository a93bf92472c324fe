// Stand-in for Paper's org.bukkit.entity.Projectile (no registry serves Paper).
package org.bukkit.entity;

public interface Projectile extends Entity {
}
