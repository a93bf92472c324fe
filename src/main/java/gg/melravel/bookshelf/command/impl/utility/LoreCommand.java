/*
 * Replaces the lore of the item in the player's main hand with one to ten lines given as
 * MiniMessage text, with italics turned off on each line. Only players can run it, and an empty
 * hand is refused before any meta is edited.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.TextArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class LoreCommand extends ToggleableCommand {
    private final BookshelfPlugin plugin;

    public LoreCommand(BookshelfPlugin plugin) {
        super(plugin, "lore", "utility");

        withPermission("lodestone.bookshelf.commands.utility.lore");

        // The first line is required and the other nine are optional, which gives ten argument
        // slots in total, indexed 0 to 9.
        withArguments(new TextArgument("line_one"));
        withOptionalArguments(
                new TextArgument("line_two"),
                new TextArgument("line_three"),
                new TextArgument("line_four"),
                new TextArgument("line_five"),
                new TextArgument("line_six"),
                new TextArgument("line_seven"),
                new TextArgument("line_eight"),
                new TextArgument("line_nine"),
                new TextArgument("line_ten")
        );

        executes(this::executeCommand);

        this.plugin = plugin;
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        if (sender instanceof Player player) {
            // Index 0 is line_one, the one required argument, so this holds whenever parsing
            // succeeded.
            if (args.get(0) instanceof String lore) {
                ItemStack mainHand = player.getInventory().getItemInMainHand();

                // isEmpty is true for air, so an empty hand is rejected with a message and the
                // meta is never touched.
                if (mainHand.getType().isEmpty()) {
                    player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot change the lore of nothing!"));
                    return;
                }

                List<Component> lores = new ArrayList<>();

                // The loop covers the ten slots. Omitted optional lines come back as non-strings
                // and are skipped, so the given lines keep their order; for example, three lines
                // give a lore list of three.
                for (int i = 0; i < 10; i++) {
                    if (args.get(i) instanceof String str) {
                        lores.add(MiniMessageHelper.deserialize(str));
                    }
                }

                // The whole lore is replaced rather than added to. Each line has italic explicitly
                // set to false so it shows as written instead of in the default italic lore
                // styling.
                mainHand.editMeta(meta -> meta.lore(
                        lores.stream()
                                .map(c -> c.decoration(TextDecoration.ITALIC, false))
                                .toList())
                );

                player.sendMessage(MiniMessageHelper.deserialize("Changed the lore of your item!"));
            }
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
        }
    }
}
