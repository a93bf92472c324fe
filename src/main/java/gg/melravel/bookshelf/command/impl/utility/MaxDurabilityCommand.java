/*
 * Reads, sets or resets the maximum durability of the item in the player's main hand through three
 * subcommands: get, set and reset. Each one checks for a player sender, a non-empty hand and
 * Damageable item meta before doing anything. The hasMaxDamage, getMaxDamage and setMaxDamage
 * methods are called by reflection on the meta's runtime class. When the item has no override, or
 * a reflective call fails, get falls back to the material's default maximum durability. The set
 * and reset subcommands write a new value into the meta and then store that meta back on the
 * stack.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class MaxDurabilityCommand extends ToggleableCommand {
    private final BookshelfPlugin plugin;

    public MaxDurabilityCommand(BookshelfPlugin plugin) {
        super(plugin, "maxdurability", "utility");

        withPermission("lodestone.bookshelf.commands.utility.maxdurability");

        withSubcommand(new CommandAPICommand("get").executes((sender, args) -> {
            if (sender instanceof Player player) {
                ItemStack mainHand = player.getInventory().getItemInMainHand();

                if (mainHand.getType().isEmpty()) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You are not holding an item!"));
                    return;
                }

                ItemMeta itemMeta = mainHand.getItemMeta();

                if (itemMeta instanceof Damageable damageable) {
                    try {
                        // Both methods are looked up by name on the runtime class of the meta. If
                        // either is missing, getMethod throws and the catch below reports the
                        // material default instead.
                        Method hasMaxDamageMethod = damageable.getClass().getMethod("hasMaxDamage");
                        Method getMaxDamageMethod = damageable.getClass().getMethod("getMaxDamage");

                        hasMaxDamageMethod.setAccessible(true);
                        getMaxDamageMethod.setAccessible(true);

                        boolean hasMaxDamage = (boolean) hasMaxDamageMethod.invoke(damageable);
                        // An item with its own max-damage value reports that value; otherwise the
                        // material's getMaxDurability is used.
                        int maxDamage = hasMaxDamage ? (int) getMaxDamageMethod.invoke(damageable) : mainHand.getType().getMaxDurability();

                        player.sendMessage(MiniMessageHelper.deserialize(String.format("The max durability for this item is %s", maxDamage)));

                    } catch (Throwable t) {
                        player.sendMessage(MiniMessageHelper.deserialize(String.format("The max durability for this item is %s", mainHand.getType().getMaxDurability())));
                    }
                } else {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>This item does not support durability!"));
                }
            } else {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
            }
        }));

        // The IntegerArgument minimum of 1 rejects zero and negative values at parse time, before
        // this executor runs.
        withSubcommand(new CommandAPICommand("set").withArguments(new IntegerArgument("max", 1)).executes((sender, args) -> {
            if (sender instanceof Player player) {
                ItemStack mainHand = player.getInventory().getItemInMainHand();

                if (mainHand.getType().isEmpty()) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You are not holding an item!"));
                    return;
                }

                ItemMeta itemMeta = mainHand.getItemMeta();

                if (itemMeta instanceof Damageable damageable) {
                    // Inside the subcommand, index 0 is the max argument.
                    Object maxArg = args.get(0);

                    if (maxArg instanceof Integer max) {
                        try {
                            Method setMaxDamageMethod = damageable.getClass().getMethod("setMaxDamage", Integer.class);

                            setMaxDamageMethod.setAccessible(true);
                            setMaxDamageMethod.invoke(damageable, max);

                            // getItemMeta returns a copy, so the changed meta has to be set back
                            // on the stack, or the new value would be lost.
                            mainHand.setItemMeta(damageable);

                            player.sendMessage(MiniMessageHelper.deserialize(String.format("Set max durability of that item to %s", max)));
                        } catch (Throwable t) {
                            // The stack trace goes to the server log, while the player only sees a
                            // generic refusal.
                            t.printStackTrace();
                            player.sendMessage(MiniMessageHelper.deserialize("<red>This item does not support setting max durability!"));
                        }
                    }
                } else {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>This item does not support durability!"));
                }
            } else {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
            }
        }));

        // Writes the material's default durability back as the item's maximum. For example, a
        // material whose getMaxDurability is 250 gets setMaxDamage(250).
        withSubcommand(new CommandAPICommand("reset").executes((sender, args) -> {
            if (sender instanceof Player player) {
                ItemStack mainHand = player.getInventory().getItemInMainHand();

                if (mainHand.getType().isEmpty()) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You are not holding an item!"));
                    return;
                }

                ItemMeta itemMeta = mainHand.getItemMeta();

                if (itemMeta instanceof Damageable damageable) {
                    try {
                        Method setMaxDamageMethod = damageable.getClass().getMethod("setMaxDamage", Integer.class);

                        setMaxDamageMethod.setAccessible(true);
                        // getMaxDurability returns a short, so it is cast to int before being
                        // boxed for the reflective call.
                        setMaxDamageMethod.invoke(damageable, (int) mainHand.getType().getMaxDurability());

                        mainHand.setItemMeta(damageable);

                        player.sendMessage(MiniMessageHelper.deserialize(String.format("Reset max durability of this item to %s", mainHand.getType().getMaxDurability())));
                    } catch (Throwable t) {
                        t.printStackTrace();
                        player.sendMessage(MiniMessageHelper.deserialize("<red>This item does not support resetting max durability!"));
                    }
                } else {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>This item does not have durability!"));
                }
            } else {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
            }
        }));

        this.plugin = plugin;
    }
}
