package gg.melravel.bookshelfapi.api.compat;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;

/**
 * Attribute base values by name, since attribute names differ between Minecraft versions. A player
 * without the attribute reads as 0 and ignores writes.
 */
public final class AttributeCompat {

    private AttributeCompat() {
    }

    public static void setAttribute(Player player, String attributeName, double value) {
        AttributeInstance instance = player.getAttribute(Attribute.valueOf(attributeName));
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    public static double getAttribute(Player player, String attributeName) {
        AttributeInstance instance = player.getAttribute(Attribute.valueOf(attributeName));
        return instance == null ? 0 : instance.getBaseValue();
    }
}
