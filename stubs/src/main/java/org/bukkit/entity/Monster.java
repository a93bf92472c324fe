// Stand-in for Paper's org.bukkit.entity.Monster (no registry serves Paper).
package org.bukkit.entity;

public interface Monster extends Creature {
}
