// Stand-in for Paper's living entity implementation (CraftLivingEntity) (no registry serves Paper).
package standin;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandInLivingEntity extends StandInEntity implements LivingEntity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    protected final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    protected final StandInPlayerInventory inventory = new StandInPlayerInventory();
    private double health = 20;
    private Player killer;

    public StandInLivingEntity(EntityType type, Location location) {
        this(type, UUID.randomUUID(), location);
    }

    // Players have the generic and player attributes but follow range, flying speed and zombie reinforcements;
    // other living things have all but the player ones.
    protected StandInLivingEntity(EntityType type, UUID uuid, Location location) {
        super(type, uuid, location);
        for (Attribute a : Attribute.values()) {
            String n = a.name();
            if (type == EntityType.PLAYER ? !n.matches("GENERIC_(FOLLOW_RANGE|FLYING_SPEED)|ZOMBIE_.*")
                    : !n.startsWith("PLAYER_")) {
                // As in vanilla, lowering max health lowers health with it.
                attributes.put(a, a != Attribute.GENERIC_MAX_HEALTH ? new AttributeInstance(a) : new AttributeInstance(a) {
                    @Override
                    public void setBaseValue(double value) {
                        super.setBaseValue(value);
                        health = Math.min(health, value);
                    }
                });
            }
        }
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    double maxHealth() {
        return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
    }

    @Override
    public double getHealth() {
        return Math.min(health, maxHealth());
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth()) {
            throw new IllegalArgumentException("Health value (" + health + ") must be between 0 and " + maxHealth());
        }
        this.health = health;
        if (health == 0 && !dead) {
            dead = true;
            die();
        }
    }

    // Death of anything but a player: it leaves the world.
    void die() {
        remove();
    }

    // Armour and resistance are not modelled: the full amount comes off.
    @Override
    public void damage(double amount) {
        if (!removed && !dead && !invulnerable()) {
            setHealth(Math.max(0, getHealth() - amount));
        }
    }

    // Damage from fire and lightning fires EntityDamageEvent first, as in Paper.
    void hurt(double amount) {
        if (new EntityDamageEvent(this, amount).callEvent()) {
            damage(amount);
        }
    }

    boolean invulnerable() {
        return false;
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    @Override
    public void setKiller(Player killer) {
        this.killer = killer;
    }

    // As in vanilla, a weaker or shorter effect does not replace a stronger or longer one.
    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = effects.get(effect.getType());
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration())) {
            return false;
        }
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public EntityEquipment getEquipment() {
        return inventory;
    }

    // Burning costs 1 health a second; effects run out.
    @Override
    void tick() {
        if (fireTicks > 0 && fireTicks % 20 == 0) {
            hurt(1);
        }
        super.tick();
        effects.replaceAll((t, e) -> e.getDuration() < 0 ? e : e.withDuration(e.getDuration() - 1));
        effects.values().removeIf(e -> e.getDuration() == 0);
    }

    @Override
    String summary() {
        return super.summary() + " health " + getHealth();
    }

    // Base values that differ from the vanilla defaults, for `look`.
    String attributes() {
        StringBuilder b = new StringBuilder();
        attributes.forEach((a, i) -> {
            if (i.getBaseValue() != i.getDefaultValue()) {
                b.append(b.isEmpty() ? "" : ", ").append(a).append('=').append(i.getBaseValue());
            }
        });
        return b.toString();
    }
}
