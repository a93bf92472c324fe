/*
 * Registers /summon under commands.utility.summon with an entity name and an optional amount of at
 * least one. Names are suggested from the spawnable EntityType values in lowercase, resolved
 * through EnumHelper.fetchEnum, and checked again because any text can be typed. The entities are
 * then spawned one at a time at the sender's position, and a summary message follows.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.EnumHelper;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import java.util.Arrays;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

/**
 * Spawns one or more entities of a type at the sender's location. Players only.
 */
public class SummonCommand extends ToggleableCommand {
    public SummonCommand(BookshelfPlugin plugin) {
        super(plugin, "summon", "utility");
        this.withPermission("lodestone.bookshelf.commands.utility.summon");

        // Suggestions are built on each request from EntityType.values(), e.g. "zombie" for
        // ZOMBIE.
        this.withArguments(new StringArgument("entity").replaceSuggestions(ArgumentSuggestions.strings(info -> Arrays.stream(EntityType.values())
                .filter(EntityType::isSpawnable)
                .map(t -> t.name().toLowerCase())
                .toArray(String[]::new))));
        // The minimum of 1 makes the argument reject 0 or negative amounts; no upper bound is set.
        this.withOptionalArguments(new IntegerArgument("amount", 1));

        this.executes((sender, args) -> {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
                return;
            }
            EntityType type = EnumHelper.fetchEnum(EntityType.class, (String) args.get("entity"));
            // The type is checked again because the argument accepts any text, including names the
            // suggestions filtered out as not spawnable.
            if (type == null || !type.isSpawnable()) {
                player.sendMessage(MiniMessageHelper.deserialize("<red>That entity type doesn't exist!"));
                return;
            }
            // An omitted optional argument gives no Integer, so the amount falls back to 1.
            int amount = args.get("amount") instanceof Integer i ? i : 1;
            for (int i = 0; i < amount; i++) {
                // All copies spawn at the same spot: /summon zombie 3 stacks three zombies at the
                // sender's location and reports the count 3.
                player.getWorld().spawnEntity(player.getLocation(), type);
            }
            player.sendMessage(MiniMessageHelper.deserialize(String.format("Summoned %s %s",
                    amount, StringHelper.titleCase(type.name(), true))));
        });
    }
}
