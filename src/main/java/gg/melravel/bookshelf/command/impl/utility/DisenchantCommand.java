/*
 * Strips enchantments from the main-hand item of the sending player or of each selected player,
 * removing either one chosen enchantment or all of them. The command lambda first requires a
 * player sender who is holding an item. It then branches on whether the first argument is an
 * Enchantment and on whether a target selection was given. Results go back to the sender as
 * MiniMessage text; with a selection, a player whose item lacks the chosen enchantment is skipped
 * without a message.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.EnchantmentArgument;
import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.Nullable;

public class DisenchantCommand extends ToggleableCommand {
    public DisenchantCommand(BookshelfPlugin plugin) {
        super(plugin, "disenchant", "utility");
        this.withPermission("lodestone.bookshelf.commands.utility.disenchant");
        this.withOptionalArguments(new EnchantmentArgument("enchantment"));
        this.withOptionalArguments(new EntitySelectorArgument.ManyPlayers("target"));
        this.executes((sender, args) -> {
            if (sender instanceof Player player) {
                ItemStack item = player.getInventory().getItemInMainHand();
                // The sender's own hand is checked even when a target selection is given, so an
                // empty-handed sender gets this error and nothing is changed for the targets.
                if (item.isEmpty()) {
                    player.sendMessage(MiniMessageHelper.deserialize(String.format("<red>%s is not holding any item", player.getName())));
                    return;
                }

                // Null when the optional selector was omitted; the unchecked cast relies on
                // ManyPlayers yielding a list of players.
                @Nullable List<Player> targets = (List<Player>) args.get("target");
                // Positional lookup: index 0 holds the enchantment only when one was given, so
                // "/disenchant @a" puts the player list here, fails the instanceof test and falls
                // through to removing all enchantments.
                Object firstArg = args.get(0);
                if (firstArg instanceof Enchantment enchantment) {
                    //Specific enchantment
                    if (targets == null) {
                        if (!item.containsEnchantment(enchantment)) {
                            player.sendMessage(MiniMessageHelper.deserialize(String.format("<red>%s's item does not have that enchantment", player.getName())));
                            return;
                        }

                        item.removeEnchantment(enchantment);
                        // Shows the enchantment key's path run through StringHelper.titleCase
                        // rather than a translated display name.
                        player.sendMessage(MiniMessageHelper.deserialize(String.format("Removed enchantment <gray>%s<reset> from %s's item", StringHelper.titleCase(enchantment.getKey().getKey(), true), player.getName())));
                        return;
                    }

                    targets.forEach(e -> {
                        ItemStack targetItem = e.getInventory().getItemInMainHand();
                        if (!targetItem.containsEnchantment(enchantment)) {
                            return;
                        }

                        targetItem.removeEnchantment(enchantment);
                        player.sendMessage(MiniMessageHelper.deserialize(String.format("Removed enchantment <gray>%s<reset> from %s's item", StringHelper.titleCase(enchantment.getKey().getKey(), true), e.getName())));
                    });
                    return;
                }

                // All enchantments
                if (targets == null) {
                    // An AtomicInteger because a local captured by the lambda must be effectively
                    // final; two enchantments on the item give "Removed 2 enchantments".
                    AtomicInteger enchantmentsRemoved = new AtomicInteger();
                    item.getEnchantments().forEach((ench, level) -> {
                        item.removeEnchantment(ench);
                        enchantmentsRemoved.getAndIncrement();
                    });

                    player.sendMessage(MiniMessageHelper.deserialize(String.format("Removed %s enchantments from %s's item", enchantmentsRemoved.get(), player.getName())));
                    return;
                }

                // Unlike the single-enchantment branch, every target gets a message, including
                // "Removed 0 enchantments" when its hand is empty or unenchanted.
                targets.forEach(t -> {
                    ItemStack targetItem = t.getInventory().getItemInMainHand();
                    AtomicInteger enchantmentsRemoved = new AtomicInteger();
                    targetItem.getEnchantments().forEach((ench, level) -> {
                        targetItem.removeEnchantment(ench);
                        enchantmentsRemoved.getAndIncrement();
                    });
                    player.sendMessage(MiniMessageHelper.deserialize(String.format("Removed %s enchantments from %s's item", enchantmentsRemoved.get(), t.getName())));
                });
            } else {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
            }
        });
    }
}
