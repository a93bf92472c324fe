// Stand-in for Paper's org.bukkit.entity.Sheep (no registry serves Paper).
package org.bukkit.entity;

public interface Sheep extends Animals {
}
