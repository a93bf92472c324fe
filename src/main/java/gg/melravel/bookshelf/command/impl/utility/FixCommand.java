/*
 * Repairs damageable items of the sending player or of each selected player. A type word chooses
 * the items: all inventory contents, tools, armor, or the item in either hand. The executor parses
 * the word into RepairType and calls fixItem for each player. fixItem collects candidates, drops
 * empty slots, zeroes the damage on each Damageable one and writes the meta back. Messages go to
 * the repaired player, not to the sender, and with a selection the error messages are suppressed
 * through the mass flag.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.EnumHelper;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Tag;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.jetbrains.annotations.Nullable;

public class FixCommand extends ToggleableCommand {
    public FixCommand(BookshelfPlugin plugin) {
        super(plugin, "fix", "utility");
        this.withAliases("fixitem", "repair");
        this.withPermission("lodestone.bookshelf.commands.utility.fix");

        this.withOptionalArguments(new EntitySelectorArgument.ManyPlayers("targets"));
        this.withOptionalArguments(
                new StringArgument("type")
                        .replaceSuggestions(ArgumentSuggestions.strings((s)-> List.of("all", "tools", "armor", "offhand", "mainhand").toArray(new String[0])))

        );
        this.executes((sender, args) -> {
            @Nullable Collection<Player> players = (Collection<Player>) args.get("targets");
            @Nullable String rawRepairType = args.getByClass("type", String.class);
            if (rawRepairType != null) {
                // Upper-cased so "tools" matches the constant TOOLS; null is passed on to the
                // lookup, which is given MAINHAND as its default.
                rawRepairType = rawRepairType.toUpperCase();
            }

            RepairType repairType = EnumHelper.fetchEnum(RepairType.class, rawRepairType, RepairType.MAINHAND);
            if (sender instanceof Player player) {
                if (players == null) {
                    // mass is false only when players fix their own items, so only that case sees
                    // the "hold an item" and "not repairable" errors.
                    fixItem(player, false, repairType);
                } else {
                    players.forEach((p)-> fixItem(p, true, repairType));
                }
            } else {
                if (players != null && players.size() > 0) {
                    players.forEach((p)-> fixItem(p, true, repairType));
                } else {
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                }
            }
        });
    }

    public void fixItem(Player player, boolean mass, RepairType repairType) {
        List<ItemStack> changeableItems = switch (repairType) {
            // getContents covers the whole inventory, including the armor and off-hand slots, and
            // holds null for empty slots.
            case ALL -> Arrays.stream(player.getInventory().getContents()).filter((i)-> {
                if (i == null) {
                    return false;
                }

                return i.getItemMeta() instanceof Damageable;
            }).toList();

            case TOOLS -> {
                List<ItemStack> changeTools = new ArrayList<>();
                for (ItemStack itemStack : player.getInventory().getContents()) {
                    if (itemStack == null) {
                        continue;
                    }

                    // Membership in any one of these item tags counts. There is no Damageable
                    // check here, so the final loop skips tagged items without damageable meta,
                    // yet they still count toward the reported total.
                    if (Tag.ITEMS_SWORDS.isTagged(itemStack.getType()) ||
                            Tag.ITEMS_SHOVELS.isTagged(itemStack.getType()) ||
                            Tag.ITEMS_HOES.isTagged(itemStack.getType()) ||
                            Tag.ITEMS_AXES.isTagged(itemStack.getType()) ||
                            Tag.ITEMS_PICKAXES.isTagged(itemStack.getType()) ||
                            Tag.ITEMS_TOOLS.isTagged(itemStack.getType())
                    ) {
                        changeTools.add(itemStack);
                    }
                }

                yield changeTools;
            }

            // getArmorContents holds the four armor slots; empty ones are filtered out here or by
            // the empty-entry filter below.
            case ARMOR -> Arrays.stream(player.getInventory().getArmorContents()).filter((i)-> {
                if (i == null) {
                    return false;
                }

                return i.getItemMeta() instanceof Damageable;
            }).toList();

            // Yields exactly one entry; an empty hand is dropped below, so the empty-list check fires.
            case OFFHAND -> {
                ItemStack offHand = player.getInventory().getItemInOffHand();
                yield List.of(offHand);
            }

            case MAINHAND -> {
                ItemStack mainHand = player.getInventory().getItemInMainHand();
                yield List.of(mainHand);
            }
        };

        // Drops null and empty entries so every later step can dereference items.
        changeableItems = changeableItems.stream().filter(i -> i != null && !i.isEmpty()).toList();
        // Reachable for ALL, TOOLS or ARMOR when nothing matched, or an empty hand.
        if (changeableItems.isEmpty()) {
            if (!mass)
                player.sendMessage(Component.text("Please hold an item to fix.").color(NamedTextColor.RED));
            return;
        }

        // Only a single-item list is rejected for lacking Damageable meta; a held stone block
        // gives "not repairable", while in longer lists such items are skipped silently by the
        // loop.
        if ((changeableItems).size() == 1 && !(changeableItems.get(0).getItemMeta() instanceof Damageable)) {
            if (!mass)
                player.sendMessage(Component.text("That item is not repairable!").color(NamedTextColor.RED));
            return;
        }

        for (ItemStack itemStack : changeableItems) {
            if (itemStack != null && itemStack.getItemMeta() instanceof Damageable damageable) {
                // Damage 0 restores full durability; getItemMeta hands out a copy in Bukkit, so
                // setItemMeta is needed for the change to reach the stack.
                damageable.setDamage(0);
                itemStack.setItemMeta(damageable);
            }
        }

        // One item reads "Successfully repaired your item!"; three read "Successfully repaired 3
        // items!", counting every candidate in the list.
        player.sendMessage(Component.text("Successfully repaired " + (changeableItems.size() == 1 ? ("your") : (changeableItems.size())) + " item" + (changeableItems.size() == 1 ? "" : "s") + "!"));
    }

    /**
     * Constant names must match the upper-cased type word for the lookup to pick them.
     */
    private static enum RepairType {
        ALL, TOOLS, ARMOR, OFFHAND, MAINHAND
    }
}
