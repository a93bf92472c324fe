// Stand-in for Paper's org.bukkit.entity.Arrow (no registry serves Paper).
package org.bukkit.entity;

public interface Arrow extends Projectile {
}
