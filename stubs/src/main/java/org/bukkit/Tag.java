// Stand-in for Paper's org.bukkit.Tag (no registry serves Paper).
package org.bukkit;

public interface Tag<T> {
    /**
     * Matched by name suffix, unlike Paper's data-driven tags.
     */
    Tag<Material> ITEMS_SWORDS = m -> m.name().endsWith("_SWORD");
    Tag<Material> ITEMS_SHOVELS = m -> m.name().endsWith("_SHOVEL");
    Tag<Material> ITEMS_HOES = m -> m.name().endsWith("_HOE");
    Tag<Material> ITEMS_AXES = m -> m.name().endsWith("_AXE");
    Tag<Material> ITEMS_PICKAXES = m -> m.name().endsWith("_PICKAXE");
    Tag<Material> ITEMS_TOOLS = m -> m.name().matches(".+_(SWORD|SHOVEL|HOE|AXE|PICKAXE)");

    boolean isTagged(T item);
}
