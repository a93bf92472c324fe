/*
 * Packs every filled slot of the player's inventory into one or more chest, barrel or shulker box
 * items whose stored block state holds the items, then gives those items to the player. The items
 * are copied first, then the container type is picked, its capacity is read from a template item,
 * and containers are filled in order until every item is placed. Without the k flag the inventory
 * is cleared before the containers are added. With it, the originals stay and there must be enough
 * free slots first.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.inventory.BlockInventoryHolder;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;

public class BundleCommand extends ToggleableCommand {
    public BundleCommand(BookshelfPlugin plugin) {
        super(plugin, "bundle", "utility");

        withPermission("lodestone.bookshelf.commands.utility.bundle");

        withArguments(new StringArgument("type").replaceSuggestions(ArgumentSuggestions.strings("chest", "barrel", "shulker_box")));
        withOptionalArguments(new FlagArgument("flags", Set.of('k')));

        executes((sender, args) -> {
            if (sender instanceof Player player) {
                // Type falls back to chest only when the argument isn't a String; the switch below
                // matches it case-insensitively.
                String type = args.get(0) instanceof  String typeString ? typeString : "chest";
                boolean shouldKeepInventory = FlagArgument.hasFlags(args.getByClass("flags", String.class), "k");

                List<ItemStack> items = new ArrayList<>();
                // getContents on a player inventory also covers armour and offhand slots, so those
                // items are bundled too.
                for (ItemStack item : player.getInventory().getContents()) {
                    if (item == null
                            || item.getType().isAir()) continue;
                    // Clones so the bundled copies don't depend on the live stacks in the
                    // inventory.
                    items.add(item.clone());
                }

                if (items.isEmpty()) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>Your inventory is empty! Nothing to bundle."));
                    return;
                }

                Material containerType;

                switch (type.toUpperCase()) {
                    case "CHEST" -> {
                        containerType = Material.CHEST;
                    }
                    case "BARREL" -> {
                        containerType = Material.BARREL;
                    }
                    // Three spellings all map to a plain shulker box.
                    case "SHULKER_BOX", "SHULKER", "SHULKER_BOXES" -> {
                        containerType = Material.SHULKER_BOX;
                    }
                    default -> {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>Please specify a valid type to bundle your inventory into!"));
                        return;
                    }
                }

                // A throwaway container item exposes the block state's inventory size, e.g. 27 for
                // a chest; the default 27 stays if the state holds no inventory.
                ItemStack testContainer = new ItemStack(containerType);
                BlockStateMeta testMeta = (BlockStateMeta) testContainer.getItemMeta();
                BlockState testState = testMeta.getBlockState();

                int max = 27; // Default chest size

                if (testState instanceof BlockInventoryHolder sizeHolder) max = sizeHolder.getInventory().getSize();

                List<ItemStack> containers = new ArrayList<>();
                int total = items.size();
                int given = 0;
                int containerIndex = 1;

                // Each pass fills one container with up to max items; with max 27 and 60 items,
                // the containers get 27, 27 and 6 items with indexes 1 to 3.
                while (given < total) {
                    ItemStack container = new ItemStack(containerType);
                    BlockStateMeta meta = (BlockStateMeta) container.getItemMeta();
                    BlockState state = meta.getBlockState();

                    if (!(state instanceof BlockInventoryHolder containerHolder)) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>Failed to create a bundled container!"));
                        return;
                    }

                    Inventory inv = containerHolder.getInventory();
                    for (int i = 0; i < max && given < total; i++, given++) {
                        inv.setItem(i, items.get(given));
                    }

                    containerHolder.getInventory().setContents(inv.getContents());
                    // The filled state is stored back on the meta, which is what carries the items
                    // inside the container item.
                    meta.setBlockState(state);

                    // Containers get the non-italic names "Bundle n" only when the items need more
                    // than one container.
                    if (total > max)
                        meta.displayName(MiniMessageHelper.deserialize("Bundle " + containerIndex).decoration(TextDecoration.ITALIC, false));

                    container.setItemMeta(meta);
                    containers.add(container);
                    containerIndex++;
                }

                // With k, the count of empty storage slots must be at least the number of
                // containers before anything is added; otherwise the check fails and nothing
                // changes.
                if (shouldKeepInventory) {
                    int emptySlots = 0;
                    for (ItemStack slot : player.getInventory().getStorageContents()) {
                        // getStorageContents leaves out armour and offhand, so only main storage
                        // slots are counted.
                        if (slot == null || slot.getType().isAir()) emptySlots++;
                    }
                    if (emptySlots < containers.size()) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>You need at least <yellow>" + containers.size() + "</yellow> empty slots in your inventory to receive all bundles!"));
                        return;
                    }
                } else {
                    player.getInventory().clear();
                }

                for (ItemStack c : containers) {
                    player.getInventory().addItem(c);
                }

                // The count and an "s" for more than one are added to the type as typed,
                // lowercased, e.g. two barrel containers give "2 barrels".
                player.sendMessage(MiniMessageHelper.deserialize("Bundled your inventory into <yellow>" + containers.size() + "</yellow> " +
                        type.toLowerCase() + (containers.size() > 1 ? "s" : "") + "!" +
                        (shouldKeepInventory ? " <gray>(kept inventory)" : "")));
            } else {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>A player is required to run this command here"));
            }
        });
    }
}
