// Stand-in for Paper's org.bukkit.entity.Animals (no registry serves Paper).
package org.bukkit.entity;

public interface Animals extends Creature {
}
