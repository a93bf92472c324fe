// Stand-in for Paper's org.bukkit.entity.LightningStrike (no registry serves Paper).
package org.bukkit.entity;

public interface LightningStrike extends Entity {
}
