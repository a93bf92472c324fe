/*
 * Sets the damage of the sending player's main-hand item, either to match a chosen remaining
 * durability or to a random value. The "random" subcommand is registered before the integer
 * argument, and the base executor routes to executeCommand. Both paths refuse an empty hand and
 * items whose meta is not Damageable. They then write the edited meta back with setItemMeta,
 * because the change is made on the meta object taken from getItemMeta.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.lang.reflect.Method;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

public class DurabilityCommand extends ToggleableCommand {
    private final BookshelfPlugin plugin;

    public DurabilityCommand(BookshelfPlugin plugin) {
        super(plugin, "durability", "utility");
        this.withPermission("lodestone.bookshelf.commands.utility.durability");
        this.withSubcommand(
                new CommandAPICommand("random").executes((sender, args) -> {
                    if (sender instanceof Player player) {
                        ItemStack item = player.getInventory().getItemInMainHand();
                        if (item.getType().isEmpty()) {
                            player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot change the durability of nothing!"));
                            return;
                        }

                        ItemMeta meta = item.getItemMeta();
                        if (!(meta instanceof Damageable damageable)) {
                            player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot change the durability of this item!"));
                            return;
                        }

                        try {
                            // Looked up reflectively so the code runs whether or not the server's
                            // Damageable exposes per-item max damage; a missing method throws and
                            // lands in the catch below.
                            Method hasMaxDamageMethod = damageable.getClass().getMethod("hasMaxDamage");
                            Method getMaxDamageMethod = damageable.getClass().getMethod("getMaxDamage");

                            boolean hasMaxDamage = (boolean) hasMaxDamageMethod.invoke(damageable);
                            // A per-item max damage wins when one is set; otherwise the material's
                            // max durability is used.
                            int maxDamage = hasMaxDamage ? (int) getMaxDamageMethod.invoke(damageable) : item.getType().getMaxDurability();
                            // Math.random() is in [0,1), so with a maximum of 250 the truncated
                            // damage falls in 0..249 and the item is never fully broken.
                            damageable.setDamage((int) (Math.random() * maxDamage));
                        } catch (Throwable t) { // fall back to the material's max durability when the lookup fails
                            damageable.setDamage((int) (Math.random() * item.getType().getMaxDurability()));
                        }

                        item.setItemMeta(damageable);
                        // Reports the damage value written, not the remaining durability, whereas
                        // the main executor reports the requested durability.
                        player.sendMessage(MiniMessageHelper.deserialize(String.format("Changed the durability of your item to %s", damageable.getDamage())));
                    } else {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                    }
                })
        );
        // The minimum of 0 rejects negative input at parse time; the upper bound is checked
        // against the material in executeCommand.
        this.withArguments(new IntegerArgument("durability", 0));
        this.executes(this::executeCommand);
        this.plugin = plugin;
    }

    public void executeCommand(@NotNull CommandSender sender, CommandArguments args) {
        if (sender instanceof Player player) {
            // The pattern match guards the cast; if index 0 is not an Integer, nothing happens and
            // no message is sent.
            if (args.get(0) instanceof Integer durability) {
                ItemStack item = player.getInventory().getItemInMainHand();
                if (item.getType().isEmpty()) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot change the durability of nothing!"));
                    return;
                }

                ItemMeta meta = item.getItemMeta();
                if (!(meta instanceof Damageable damageable)) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot change the durability of this item!"));
                    return;
                }

                // Only the material's max durability is checked here, not any per-item max damage.
                if (durability > item.getType().getMaxDurability()) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>That durability is too high!"));
                    return;
                }

                // Durability is stored as damage taken, so the value is inverted: durability 200
                // on a material with max 250 sets damage 50, and durability 0 sets damage 250.
                damageable.setDamage(item.getType().getMaxDurability() - durability);
                item.setItemMeta(damageable);
                player.sendMessage(MiniMessageHelper.deserialize(String.format("Changed the durability of your item to %s", durability)));
            }
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
        }
    }
}
