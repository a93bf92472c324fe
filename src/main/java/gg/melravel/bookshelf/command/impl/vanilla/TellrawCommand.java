package gg.melravel.bookshelf.command.impl.vanilla;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.GreedyStringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.json.JSONComponentSerializer;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class TellrawCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;

    public TellrawCommand(BookshelfPlugin plugin) {
        super(plugin, "tellraw", "utility");

        withPermission("lodestone.bookshelf.commands.utility.tellraw");

        withArguments(new EntitySelectorArgument.ManyPlayers("target"), new GreedyStringArgument("text"));

        executesPlayer(this::executeCommand);

        this.plugin = plugin;
    }

    public void executeCommand(Player player, CommandArguments args) {
        // The ManyPlayers selector arrives as a List, and its elements are cast to Player when the
        // message is sent.
        if (!(args.get(0) instanceof List<?> targetsRaw)) return;
        if (!(args.get(1) instanceof String string)) return;
        @Nullable Component componentToSend;
        try {
            // && binds tighter than ||, so the test means braces on both ends or brackets on both
            // ends; text such as "{a]" goes to MiniMessage.
            componentToSend = string.startsWith("{") &&
                    string.endsWith("}") || string.startsWith("[") && string.endsWith("]")
                    ? JSONComponentSerializer.json().deserializeOrNull(string)
                    : MiniMessageHelper.deserialize(string);
        } catch (RuntimeException e) {
            componentToSend = null;
        }

        // Malformed JSON throws rather than giving null, so invalid input gets an error reply
        // instead of an empty message.
        if (componentToSend == null) {
            player.sendMessage(MiniMessageHelper.deserialize("<red>Invalid JSON or MiniMessage"));
            return;
        }

        for (Object target : targetsRaw) ((Player) target).sendMessage(componentToSend);
    }
}
