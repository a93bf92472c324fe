// Stand-in for Paper's org.bukkit.Sound (no registry serves Paper).
package org.bukkit;

public enum Sound implements Keyed {
    BLOCK_CHEST_OPEN("block.chest.open"), BLOCK_ENDER_CHEST_OPEN("block.ender_chest.open");

    private final String key;

    Sound(String key) {
        this.key = key;
    }

    @Override
    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(key);
    }
}
