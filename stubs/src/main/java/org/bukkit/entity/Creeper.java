// Stand-in for Paper's org.bukkit.entity.Creeper (no registry serves Paper).
package org.bukkit.entity;

public interface Creeper extends Monster {
}
