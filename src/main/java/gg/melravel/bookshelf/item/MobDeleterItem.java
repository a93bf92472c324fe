/*
 * Defines a custom item with id mob_deleter, built as a red-named blaze rod, whose entity-use hook
 * deletes the mob clicked and tells the user which entity type was removed.
 */
package gg.melravel.bookshelf.item;

import gg.melravel.bookshelfapi.api.item.CustomItem;
import gg.melravel.bookshelfapi.api.item.ItemBuilder;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * A rod that removes the mob it is used on (players are left alone).
 */
public class MobDeleterItem extends CustomItem {

    @Override
    public String id() {
        return "mob_deleter";
    }

    @Override
    public ItemBuilder getBuilder() {
        return new ItemBuilder(Material.BLAZE_ROD).name("<red>Mob Deleter");
    }

    @Override
    public void onUseOnEntity(Player player, Entity entity, Cancellable event) {
        // Mob covers AI-driven living entities, so players, armour stands, item frames and dropped
        // items fail this test and keep their normal interaction.
        if (!(entity instanceof Mob)) {
            return;
        }
        // Cancelled before removal so the underlying interaction does nothing else with the
        // entity.
        event.setCancelled(true);
        entity.remove();
        player.sendMessage(MiniMessageHelper.deserialize("<red>Deleted <yellow>" + StringHelper.titleCase(entity.getType().name(), true)));
    }
}
