// Stand-in for Paper's org.bukkit.potion.PotionEffectType (no registry serves Paper).
package org.bukkit.potion;

public final class PotionEffectType {
    public static final PotionEffectType NIGHT_VISION = new PotionEffectType("night_vision");

    private final String key;

    private PotionEffectType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
