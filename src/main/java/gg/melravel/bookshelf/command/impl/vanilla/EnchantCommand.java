package gg.melravel.bookshelf.command.impl.vanilla;

import dev.jorel.commandapi.bookshelf.arguments.Argument;
import dev.jorel.commandapi.bookshelf.arguments.EnchantmentArgument;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

public class EnchantCommand extends ToggleableCommand {

    public EnchantCommand(BookshelfPlugin plugin) {
        super(plugin, "enchant", "vanilla", false);

        withPermission("lodestone.bookshelf.commands.vanilla.enchant");

        withArguments(new EnchantmentArgument("enchantment"));
        // The argument itself bounds the level to 1 through 255, so the later check only compares
        // it against the enchantment's maximum.
        withOptionalArguments(new IntegerArgument("level", 1, 255));
        withOptionalArguments((Argument<?>) new FlagArgument("flags",
                Set.of('f'))
                        .withPermission("lodestone.bookshelf.commands.vanilla.enchant.bypass")
        );

        executesPlayer((player, args) -> {
            Object firstArg = args.get(0);
            // A first argument that is not an Enchantment ends the command without any reply.
            if (!(firstArg instanceof Enchantment ench)) return;

            ItemStack item = player.getInventory().getItemInMainHand();
            if (item.isEmpty()) {
                player.sendMessage(MiniMessageHelper.deserialize(
                        String.format("<red>%s is not holding any item", player.getName())
                ));
                return;
            }

            var flags = FlagArgument.parseFlags(
                    args.getByClass("flags", String.class), Set.of());
            boolean force = flags.hasFlag('f');
            // Giving f without the bypass permission is refused outright rather than falling back
            // to the normal checks.
            if (force && !player.hasPermission("lodestone.bookshelf.commands.vanilla.enchant.bypass")) {
                player.sendMessage(MiniMessageHelper.deserialize(String.format(
                        "<red>%s cannot support that enchantment (no bypass permission)",
                        StringHelper.titleCase(item.getType().name(), true))));
                return;
            }

            if (!plugin.config().getBoolean("unsafe_enchantments")
                    && !ench.canEnchantItem(item)
                    && !force) {
                player.sendMessage(MiniMessageHelper.deserialize(String.format("<red>%s cannot support that enchantment",
                        StringHelper.titleCase(item.getType().name(), true))));
                return;
            }

            Object levelArg = args.get(1);
            // The level defaults to 1 when the optional argument is omitted.
            int lvl = 1;
            if (levelArg instanceof Integer i) lvl = i;

            // For example, an enchantment with maximum level 5 requested at level 10 is rejected
            // here unless unsafe_enchantments is on or f is given.
            if (!plugin.config().getBoolean("unsafe_enchantments")
                    && ench.getMaxLevel() < lvl
                    && !force) {
                player.sendMessage(MiniMessageHelper.deserialize(String.format(
                        "<red>%s is higher than the maximum level of %s supported by that enchantment",
                        lvl, ench.getMaxLevel())));
                return;
            }

            item.addUnsafeEnchantment(ench, lvl);
            player.sendMessage(MiniMessageHelper.deserialize(String.format(
                    "Applied enchantment <gray>%s<reset> to %s's item",
                    StringHelper.titleCase(ench.getKey().getKey(), true),
                    player.getName())));
        });
    }
}
