// Stand-in for Paper's org.bukkit.potion.PotionEffectType (no registry serves Paper).
package org.bukkit.potion;

public final class PotionEffectType {
    public static final PotionEffectType SPEED = new PotionEffectType("speed"),
            SLOWNESS = new PotionEffectType("slowness"), STRENGTH = new PotionEffectType("strength"),
            REGENERATION = new PotionEffectType("regeneration"), RESISTANCE = new PotionEffectType("resistance"),
            FIRE_RESISTANCE = new PotionEffectType("fire_resistance"), INVISIBILITY = new PotionEffectType("invisibility"),
            NIGHT_VISION = new PotionEffectType("night_vision"), POISON = new PotionEffectType("poison"),
            GLOWING = new PotionEffectType("glowing");

    private final String key;

    private PotionEffectType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
