/*
 * Registers /rename under commands.utility.rename; the rest of the line is parsed as MiniMessage
 * and set as the display name of the item in the sender's main hand, with italics turned off.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.GreedyStringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Sets the display name of the main-hand item from MiniMessage text. Players only.
 */
public class RenameCommand extends ToggleableCommand {

    public RenameCommand(BookshelfPlugin plugin) {
        super(plugin, "rename", "utility");
        this.withPermission("lodestone.bookshelf.commands.utility.rename");
        // The greedy argument takes the rest of the line, so a name like "<gold>Big Sword" keeps
        // its space and tags.
        this.withArguments(new GreedyStringArgument("name"));

        this.executes((sender, args) -> {
            // executes admits the console too, so non-players are turned away here by hand.
            if (!(sender instanceof Player player)) {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                return;
            }
            // An empty hand gives an item of type air rather than null, which the next check
            // rejects.
            ItemStack mainHand = player.getInventory().getItemInMainHand();
            if (mainHand.getType().isAir()) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>You cannot rename nothing!"));
                return;
            }
            // Italic is switched off because the client draws custom names in italics by default.
            mainHand.editMeta(meta -> meta.displayName(
                    MiniMessageHelper.deserialize((String) args.get("name")).decoration(TextDecoration.ITALIC, false)));
            player.sendMessage(MiniMessageHelper.deserialize("Renamed your item!"));
        });
    }
}
