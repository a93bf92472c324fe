// Stand-in for Paper's org.bukkit.entity.Cow (no registry serves Paper).
package org.bukkit.entity;

public interface Cow extends Animals {
}
