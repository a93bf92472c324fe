// Stand-in for Paper's org.bukkit.entity.Creature (no registry serves Paper).
package org.bukkit.entity;

public interface Creature extends Mob {
}
