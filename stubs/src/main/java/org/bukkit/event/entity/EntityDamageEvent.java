// Stand-in for Paper's org.bukkit.event.entity.EntityDamageEvent (no registry serves Paper).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private final DamageCause cause;
    private final double damage;
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        super(damagee);
        this.cause = cause;
        this.damage = damage;
    }

    public DamageCause getCause() {
        return cause;
    }

    public double getDamage() {
        return damage;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    public enum DamageCause {
        ENTITY_ATTACK, PROJECTILE, FALL, FIRE, FIRE_TICK, LAVA, DROWNING, VOID, LIGHTNING, STARVATION, MAGIC, KILL, CUSTOM
    }
}
