/*
 * Clears fire ticks on the sending player or on each selected entity and sends one confirmation
 * per entity to the sender; a non-player sender must supply a non-empty selection.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.Collection;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Puts out fire on the sender or on each selected entity.
 */
public class ExtinguishCommand extends ToggleableCommand {
    public ExtinguishCommand(BookshelfPlugin plugin) {
        super(plugin, "extinguish", "utility", true);
        this.withPermission("lodestone.bookshelf.commands.utility.extinguish");
        this.withAliases("ext");

        this.withOptionalArguments(new EntitySelectorArgument.ManyEntities("targets"));
        this.executes((sender, args) -> {
            // Null when no selector was given; a selector matching nothing yields an empty
            // collection, so a player sender then gets no message at all.
            @Nullable Collection<Entity> entities = (Collection<Entity>) args.get("targets");
            if (sender instanceof Player player) {
                if (entities == null) {
                    extinguish(player, player);
                } else {
                    entities.forEach((p)-> extinguish(player, p));
                }
            } else {
                // A non-player sender has no body to extinguish, so an omitted or empty selection
                // falls through to the error.
                if (entities != null && entities.size() > 0) {
                    entities.forEach((p)-> extinguish(sender, p));
                } else {
                    sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                }
            }
        });
    }

    /**
     * Setting fire ticks to 0 ends burning at once. The identity check picks second-person wording
     * when players target themselves, for example through a selector that includes them.
     */
    public void extinguish(CommandSender sender, Entity target) {
        target.setFireTicks(0);
        if (target == sender) {
            sender.sendMessage(Component.text("You've been extinguished!"));
        } else {
            sender.sendMessage(MiniMessageHelper.deserialize(String.format("%s has been extinguished!", target.getName())));
        }
    }
}
