// Stand-in for Paper's org.bukkit.Material (no registry serves Paper).
package org.bukkit;

import java.util.Locale;

// Blocks come first; every constant from WOODEN_SWORD on is an item only. Not every vanilla material is here.
public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, GRASS_BLOCK, DIRT, COBBLESTONE, BEDROCK, SAND, GRAVEL, OBSIDIAN, OAK_LOG,
    OAK_PLANKS, OAK_LEAVES, GLASS, WHITE_WOOL, TNT, CHEST, TRAPPED_CHEST, ENDER_CHEST, BARREL, SHULKER_BOX,
    WHITE_SHULKER_BOX, RED_SHULKER_BOX, BLACK_SHULKER_BOX, CRAFTING_TABLE, FURNACE, HOPPER, TORCH, LADDER,
    SHORT_GRASS, POPPY, SNOW, ICE, WATER, LAVA, FIRE, NETHERRACK, GLOWSTONE, END_STONE, IRON_ORE, DIAMOND_ORE,
    IRON_BLOCK, GOLD_BLOCK, DIAMOND_BLOCK, NETHERITE_BLOCK, CARVED_PUMPKIN, PLAYER_HEAD, ZOMBIE_HEAD, CAKE,
    WOODEN_SWORD, WOODEN_SHOVEL, WOODEN_PICKAXE, WOODEN_AXE, WOODEN_HOE, STONE_SWORD, STONE_SHOVEL, STONE_PICKAXE,
    STONE_AXE, STONE_HOE, IRON_SWORD, IRON_SHOVEL, IRON_PICKAXE, IRON_AXE, IRON_HOE, GOLDEN_SWORD, GOLDEN_SHOVEL,
    GOLDEN_PICKAXE, GOLDEN_AXE, GOLDEN_HOE, DIAMOND_SWORD, DIAMOND_SHOVEL, DIAMOND_PICKAXE, DIAMOND_AXE, DIAMOND_HOE,
    NETHERITE_SWORD, NETHERITE_SHOVEL, NETHERITE_PICKAXE, NETHERITE_AXE, NETHERITE_HOE, LEATHER_HELMET,
    LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS, CHAINMAIL_HELMET, CHAINMAIL_CHESTPLATE, CHAINMAIL_LEGGINGS,
    CHAINMAIL_BOOTS, IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS, GOLDEN_HELMET, GOLDEN_CHESTPLATE,
    GOLDEN_LEGGINGS, GOLDEN_BOOTS, DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS,
    NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS, TURTLE_HELMET, ELYTRA, SHIELD, BOW,
    CROSSBOW, TRIDENT, MACE, SHEARS, FISHING_ROD, FLINT_AND_STEEL, ARROW, STICK, COAL, DIAMOND, EMERALD, IRON_INGOT,
    GOLD_INGOT, NETHERITE_INGOT, REDSTONE, STRING, FEATHER, GUNPOWDER, LEATHER, BONE, ENDER_PEARL, BLAZE_ROD,
    NETHER_STAR, BOOK, ENCHANTED_BOOK, PAPER, COMPASS, CLOCK, NAME_TAG, SADDLE, BUCKET, WATER_BUCKET, LAVA_BUCKET,
    MILK_BUCKET, POTION, EXPERIENCE_BOTTLE, TOTEM_OF_UNDYING, SNOWBALL, EGG, APPLE, GOLDEN_APPLE, BREAD, CARROT,
    POTATO, BEEF, COOKED_BEEF, PORKCHOP, COOKED_PORKCHOP, CHICKEN, COOKED_CHICKEN, ROTTEN_FLESH, WHEAT, BUNDLE;

    public boolean isItem() {
        return this != WATER && this != LAVA && this != FIRE && this != CAVE_AIR && this != VOID_AIR;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public boolean isEmpty() {
        return isAir();
    }

    public boolean isSolid() {
        return compareTo(WOODEN_SWORD) < 0 && !isAir() && switch (this) {
            case WATER, LAVA, FIRE, TORCH, LADDER, SHORT_GRASS, POPPY, SNOW -> false;
            default -> true;
        };
    }

    public short getMaxDurability() {
        String n = name();
        String tier = n.substring(0, Math.max(0, n.indexOf('_')));
        int piece = n.endsWith("_HELMET") ? 11 : n.endsWith("_CHESTPLATE") ? 16 : n.endsWith("_LEGGINGS") ? 15
                : n.endsWith("_BOOTS") ? 13 : 0;
        if (piece > 0) {
            return (short) (piece * switch (tier) {
                case "LEATHER" -> 5;
                case "GOLDEN" -> 7;
                case "TURTLE" -> 25;
                case "DIAMOND" -> 33;
                case "NETHERITE" -> 37;
                default -> 15;
            });
        }
        if (n.matches(".+_(SWORD|SHOVEL|PICKAXE|AXE|HOE)")) {
            return (short) switch (tier) {
                case "WOODEN" -> 59;
                case "STONE" -> 131;
                case "IRON" -> 250;
                case "GOLDEN" -> 32;
                case "DIAMOND" -> 1561;
                default -> 2031;
            };
        }
        return (short) switch (this) {
            case BOW -> 384;
            case CROSSBOW -> 465;
            case TRIDENT -> 250;
            case SHIELD -> 336;
            case ELYTRA -> 432;
            case MACE -> 500;
            case SHEARS -> 238;
            case FISHING_ROD, FLINT_AND_STEEL -> 64;
            default -> 0;
        };
    }

    public int getMaxStackSize() {
        if (getMaxDurability() > 0 || name().endsWith("SHULKER_BOX")) {
            return 1;
        }
        return switch (this) {
            case ENCHANTED_BOOK, POTION, TOTEM_OF_UNDYING, SADDLE, WATER_BUCKET, LAVA_BUCKET, MILK_BUCKET, CAKE, BUNDLE -> 1;
            case ENDER_PEARL, SNOWBALL, EGG, BUCKET -> 16;
            default -> 64;
        };
    }

    public static Material matchMaterial(String name) {
        // A null name throws NullPointerException here, where Bukkit rejects it with an
        // IllegalArgumentException.
        String n = name.toUpperCase(Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) {
            n = n.substring(10);
        }
        try {
            return valueOf(n.replaceAll("\\s+", "_").replaceAll("\\W", ""));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
