// Stand-in for Paper's org.bukkit.enchantments.Enchantment (no registry serves Paper).
package org.bukkit.enchantments;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;

// The 1.21.1 enchantments: key, max level and the items they support.
public final class Enchantment implements Keyed {
    private static final List<Enchantment> ALL = new ArrayList<>();
    /**
     * Supported items are matched by suffixes of Material names, unlike Paper, which reads them
     * from item tags, so any constant added with a matching suffix is covered automatically.
     */
    private static final Predicate<Material> ARMOR = end("_HELMET", "_CHESTPLATE", "_LEGGINGS", "_BOOTS"),
            HEAD = end("_HELMET"), LEGS = end("_LEGGINGS"), FEET = end("_BOOTS"), SWORD = end("_SWORD"),
            SHARP = end("_SWORD", "_AXE"), WEAPON = end("_SWORD", "_AXE", "MACE"), FIRE = end("_SWORD", "MACE"),
            MINING = end("_PICKAXE", "_SHOVEL", "_AXE", "_HOE"), BOW = m -> m == Material.BOW,
            CROSSBOW = end("CROSSBOW"), TRIDENT = end("TRIDENT"), ROD = end("FISHING_ROD"), MACE = end("MACE"),
            DURABLE = m -> m.getMaxDurability() > 0, EQUIPPABLE = ARMOR.or(end("ELYTRA", "_HEAD", "CARVED_PUMPKIN"));
    public static final Enchantment PROTECTION = of("protection", 4, ARMOR),
            FIRE_PROTECTION = of("fire_protection", 4, ARMOR), FEATHER_FALLING = of("feather_falling", 4, FEET),
            BLAST_PROTECTION = of("blast_protection", 4, ARMOR), PROJECTILE_PROTECTION = of("projectile_protection", 4, ARMOR),
            RESPIRATION = of("respiration", 3, HEAD), AQUA_AFFINITY = of("aqua_affinity", 1, HEAD),
            THORNS = of("thorns", 3, ARMOR), DEPTH_STRIDER = of("depth_strider", 3, FEET),
            FROST_WALKER = of("frost_walker", 2, FEET), BINDING_CURSE = of("binding_curse", 1, EQUIPPABLE),
            SOUL_SPEED = of("soul_speed", 3, FEET), SWIFT_SNEAK = of("swift_sneak", 3, LEGS),
            SHARPNESS = of("sharpness", 5, SHARP), SMITE = of("smite", 5, WEAPON),
            BANE_OF_ARTHROPODS = of("bane_of_arthropods", 5, WEAPON), KNOCKBACK = of("knockback", 2, SWORD),
            FIRE_ASPECT = of("fire_aspect", 2, FIRE), LOOTING = of("looting", 3, SWORD),
            SWEEPING_EDGE = of("sweeping_edge", 3, SWORD), EFFICIENCY = of("efficiency", 5, MINING.or(end("SHEARS"))),
            SILK_TOUCH = of("silk_touch", 1, MINING), UNBREAKING = of("unbreaking", 3, DURABLE),
            FORTUNE = of("fortune", 3, MINING), POWER = of("power", 5, BOW), PUNCH = of("punch", 2, BOW),
            FLAME = of("flame", 1, BOW), INFINITY = of("infinity", 1, BOW), LUCK_OF_THE_SEA = of("luck_of_the_sea", 3, ROD),
            LURE = of("lure", 3, ROD), LOYALTY = of("loyalty", 3, TRIDENT), IMPALING = of("impaling", 5, TRIDENT),
            RIPTIDE = of("riptide", 3, TRIDENT), CHANNELING = of("channeling", 1, TRIDENT),
            MULTISHOT = of("multishot", 1, CROSSBOW), QUICK_CHARGE = of("quick_charge", 3, CROSSBOW),
            PIERCING = of("piercing", 4, CROSSBOW), DENSITY = of("density", 5, MACE), BREACH = of("breach", 4, MACE),
            WIND_BURST = of("wind_burst", 3, MACE), MENDING = of("mending", 1, DURABLE),
            VANISHING_CURSE = of("vanishing_curse", 1, DURABLE.or(EQUIPPABLE).or(end("COMPASS")));

    private final NamespacedKey key;
    private final int maxLevel;
    private final Predicate<Material> supported;

    private Enchantment(NamespacedKey key, int maxLevel, Predicate<Material> supported) {
        this.key = key;
        this.maxLevel = maxLevel;
        this.supported = supported;
    }

    private static Enchantment of(String key, int maxLevel, Predicate<Material> supported) {
        Enchantment e = new Enchantment(NamespacedKey.minecraft(key), maxLevel, supported);
        ALL.add(e);
        return e;
    }

    private static Predicate<Material> end(String... suffixes) {
        return m -> {
            for (String s : suffixes) {
                if (m.name().endsWith(s)) {
                    return true;
                }
            }
            return false;
        };
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean canEnchantItem(ItemStack item) {
        return supported.test(item.getType());
    }

    public static Enchantment[] values() {
        return ALL.toArray(new Enchantment[0]);
    }
}
