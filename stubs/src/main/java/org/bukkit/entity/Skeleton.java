// Stand-in for Paper's org.bukkit.entity.Skeleton (no registry serves Paper).
package org.bukkit.entity;

public interface Skeleton extends Monster {
}
