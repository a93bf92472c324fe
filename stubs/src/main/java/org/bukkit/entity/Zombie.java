// Stand-in for Paper's org.bukkit.entity.Zombie (no registry serves Paper).
package org.bukkit.entity;

public interface Zombie extends Monster {
}
