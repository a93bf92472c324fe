// Stand-in for Paper's org.bukkit.entity.Pig (no registry serves Paper).
package org.bukkit.entity;

public interface Pig extends Animals {
}
