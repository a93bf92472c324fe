package gg.melravel.bookshelf.command.impl.vanilla;

import dev.jorel.commandapi.bookshelf.arguments.EntitySelectorArgument;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.arguments.LiteralArgument;
import dev.jorel.commandapi.bookshelf.arguments.TextArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.time.Duration;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class TitleCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;

    public TitleCommand(BookshelfPlugin plugin) {
        super(plugin, "title", "vanilla", false);

        withPermission("lodestone.bookshelf.commands.vanilla.title");

        // The literal word full must appear between the selector and the title text.
        withArguments(new EntitySelectorArgument.ManyPlayers("targets"), new LiteralArgument("full"), new TextArgument("title"));

        withOptionalArguments(new TextArgument("subtitle"), new IntegerArgument("fade_in"),
                new IntegerArgument("stay"), new IntegerArgument("fade_out"));

        executes((sender, args) -> {
            List<Player> targets = (List<Player>) args.get("targets");
            // An empty selection is reported as an error instead of silently showing nothing.
            if (targets == null || targets.size() == 0) {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>No targets found"));
                return;
            }

            String title = (String) args.get("title");
            Object subtitleObj = args.get("subtitle");
            // A missing subtitle becomes an empty component in the title below.
            @Nullable String subtitle = subtitleObj instanceof String s ? s : null;

            // The defaults are 20, 60 and 20 ticks; at 50 ms per tick that is a 1 s fade-in, a 3 s
            // stay and a 1 s fade-out.
            int fade_in = args.get("fade_in") instanceof Integer i ? i : 20;
            int stay = args.get("stay") instanceof Integer i ? i : 60;
            // Each value is multiplied by 50L below, so the millisecond product is computed as a
            // long and does not overflow int.
            int fade_out = args.get("fade_out") instanceof Integer i ? i : 20;

            targets.forEach(target ->
                    target.showTitle(Title.title(
                            MiniMessageHelper.deserialize(title),
                            subtitle != null ? MiniMessageHelper.deserialize(subtitle) : Component.empty(),
                            Title.Times.times(
                                    Duration.ofMillis(fade_in * 50L),
                                    Duration.ofMillis(stay * 50L),
                                    Duration.ofMillis(fade_out * 50L)
                            )
                    ))
            );

            // With exactly one target the reply names that player; otherwise it gives the count.
            if (targets.size() == 1)
                sender.sendMessage(MiniMessageHelper.deserialize(
                        String.format("Showing full title for %s", targets.get(0).getName())));
            else
                sender.sendMessage(MiniMessageHelper.deserialize(
                        String.format("Showing full title for %s players", targets.size())));
        });

        this.plugin = plugin;
    }
}
