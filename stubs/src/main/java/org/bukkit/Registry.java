// Stand-in for Paper's org.bukkit.Registry (no registry serves Paper).
package org.bukkit;

import java.util.Arrays;
import org.bukkit.enchantments.Enchantment;

public interface Registry<T extends Keyed> {
    Registry<Enchantment> ENCHANTMENT = key -> Arrays.stream(Enchantment.values())
            .filter(e -> e.getKey().equals(key)).findFirst().orElse(null);

    T get(NamespacedKey key);
}
