/*
 * Answers the infractions command (alias history) with one player's full infraction record, five
 * entries per page. executeCommand checks the target name and resolves it to a UUID. It then
 * fetches the history from the MongoDB-backed storage and builds the reply in the future's
 * callback. Entries keep the order the storage returns, and each shows a coloured bullet, type,
 * age and issuer, with a hover card for the details. getPageBar adds navigation whose click
 * commands include the target name, so every page link queries the same player again.
 */
package gg.melravel.bookshelf.command.impl.infraction;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelf.storage.infraction.impl.MongoDBPlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.PlayerLookupHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.CommandSender;

public class HistoryCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;
    private final MongoDBPlayerInfractionStorage infractionStorage;

    public HistoryCommand(BookshelfPlugin plugin, MongoDBPlayerInfractionStorage infractionStorage) {
        super(plugin, "infractions", "moderation");

        this.plugin = plugin;
        this.infractionStorage = infractionStorage;
        
        withAliases("history");
        withPermission("lodestone.bookshelf.commands.infractions.infractions");
        // Suggestions list only players who are online. Any typed name is still accepted and
        // resolved in executeCommand.
        withArguments(new StringArgument("target").replaceSuggestions(ArgumentSuggestions.strings(info -> PlayerLookupHelper.getOnlinePlayerNames().toArray(new String[0]))));
        // Optional page, with a lowest value of 1 set by the second argument. When it is missing,
        // page 1 is used.
        withOptionalArguments(new IntegerArgument("page", 1));

        executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        // Anything that is not a String becomes null, and the check below rejects null and empty
        // names before any lookup.
        String targetName = (args.get(0) instanceof String x) ? x : null;

        if(targetName == null || targetName.isEmpty()) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must specify a player name!"));
            return;
        }

        // Resolved before the storage call. An unknown name stops here with an error, and no
        // history lookup is made.
        UUID uuid = PlayerLookupHelper.resolvePlayerUUID(targetName);
        if(uuid == null) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>That player does not exist"));
            return;
        }
        // args.get(1) is the optional page. Anything other than an Integer, including absence,
        // means page 1.
        int requestedPage = (args.get(1) instanceof Integer x) ? x : 1;

        // Everything below runs only when the history future completes. An exceptional completion
        // skips the callback and sends nothing.
        infractionStorage.getInfractionHistory(uuid)
                .thenAccept(infractions -> {
                    // Returning on an empty list keeps maxPage at least 1, so the clamp below
                    // cannot give page 0.
                    if(infractions.isEmpty()) {
                        sender.sendMessage(MiniMessageHelper.deserialize(String.format("<red>No infractions found for %s", targetName)));
                        return;
                    }
                    int entriesPerPage = 5;

                    // No sort is applied here, so entries appear in storage order. Example: 7
                    // infractions give ceil(7 / 5.0) = 2 pages, and page 2 covers indexes 5 and 6.
                    int maxPage = (int) Math.ceil((double) infractions.size() / entriesPerPage);

                    // Clamps out-of-range requests: with 2 pages, a request for page 10 shows page
                    // 2.
                    int page = Math.max(1, Math.min(requestedPage, maxPage));

                    int startIndex = (page - 1) * entriesPerPage;
                    int endIndex = Math.min(startIndex + entriesPerPage, infractions.size());

                    sender.sendMessage(Component.empty());

                    // Echoes the name as the sender typed it, not a resolved spelling.
                    sender.sendMessage(MiniMessageHelper.deserialize(String.format("----- <yellow>%s's History Results <white>-----", targetName)));

                    for (int i = startIndex; i < endIndex; i++) {
                        PlayerInfractionStorage.PlayerInfraction inf = infractions.get(i);

                        // This switch expression has no default, so it compiles only while it
                        // names every InfractionType constant. Adding a type means adding a case
                        // here.
                        String infType = switch (inf.type()) {
                            case BAN -> "<red>Ban";
                            case KICK -> "<yellow>Kick";
                            case MUTE -> "<gold>Mute";
                            case WARN -> "<yellow>Warn";
                            case IP_BAN -> "<red>IP Ban";
                        };

                        // An expiresAt of -1 marks a permanent infraction. Otherwise a null remaining
                        // time is shown as "Expired Infraction".
                        String infExpires = StringHelper.getTimeString(inf.expiresAt() - System.currentTimeMillis(), null);
                        if(inf.expiresAt() == -1) infExpires = "Permanent";
                        else if(infExpires == null) infExpires = "Expired Infraction";
                        else infExpires = "Expires In " + infExpires;

                        // Clearing infExpires for kicks and warnings is what drops their expiry
                        // line from the hover card and makes the bullet test below fail.
                        if(inf.type() == PlayerInfractionStorage.InfractionType.KICK ||
                                inf.type() == PlayerInfractionStorage.InfractionType.WARN) {
                            infExpires = "";
                        }

                        // The bullet is green only when an infraction with an expiry is in force:
                        // active, and permanent (-1) or expiring in the future. Kicks and warnings
                        // stay gray.
                        sender.sendMessage(MiniMessageHelper.deserialize(String.format(
                                "%s %s <gray>%s ago <white>- By <yellow>%s",
                                inf.inForce() && !infExpires.isEmpty() ? "<green>•" : "<gray>•", infType,
                                StringHelper.getShortTimeCode(System.currentTimeMillis() - inf.issuedAt()),
                                inf.issuer()
                        )).hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(String.format("<yellow>%s's %s Infraction\n<white>Type: <yellow>%s\n<white>Reason: <yellow>%s\n<white>Issued By: <yellow>%s<white>%s",
                                targetName,
                                StringHelper.titleCase(inf.type().name(), true),
                                StringHelper.titleCase(inf.type().name(), true),
                                inf.reason(),
                                inf.issuer(),
                                infExpires.length() == 0 ? "" : "\n" + infExpires
                        )))));

                    }

                    // Every link in the bar uses targetName as typed, so paging resolves the same
                    // name again.
                    sender.sendMessage(getPageBar(page, maxPage, targetName));

                    sender.sendMessage(Component.empty());

                });

    }

    /**
     * Builds a back arrow when page > 1, the 'Page x/y' label, a forward arrow when page <
     * maxPage, then a bracketed list of page numbers. Every command has the form '/history
     * <target> <page>'. Expects 1 <= page <= maxPage. The current page is underlined and inert.
     * Other numbers and the arrows run their command when clicked.
     */
    private Component getPageBar(int page, int maxPage, String targetName) {

        TextComponent.Builder bar = Component.text();

        if(page > 1) {
            bar.append(Component.text("⮜ ").color(NamedTextColor.WHITE)
                    .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize("/history " + targetName + " " + (page - 1))))
                    .clickEvent(ClickEvent.runCommand("/history " + targetName + " " + (page - 1)))
            );

        }

        bar.append(Component.text("Page ").color(NamedTextColor.WHITE))
                .append(Component.text((page + "/" + maxPage + " ")).color(NamedTextColor.YELLOW));

        if(maxPage > 1) {
            if(maxPage != page) {
                // page is not maxPage here, so page + 1 is already in range and the min only
                // guards.
                String nextCommandString = "/history " + targetName + " " + Math.min(page + 1, maxPage);

                bar.append(Component.text("⮞ ").color(NamedTextColor.WHITE)
                        .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(nextCommandString)))
                        .clickEvent(ClickEvent.runCommand(nextCommandString)));
            }
        }

        bar.append(Component.text("- (").color(NamedTextColor.WHITE));

        // Seven pages or fewer are all listed, for example page 1 of 4: '(1 | 2 | 3 | 4)'.
        if (maxPage <= 7) {
            for (int i = 1; i <= maxPage; i++) {
                if (i > 1) {
                    bar.append(Component.text(" | ").color(NamedTextColor.GRAY));
                }

                if (i == page) {
                    bar.append(Component.text(String.valueOf(i))
                            .color(NamedTextColor.WHITE)
                            .decorate(TextDecoration.UNDERLINED));
                } else {
                    // Passes the component itself as the hover source, which Adventure turns into
                    // a showText hover, the same as the other branches.
                    bar.append(Component.text(String.valueOf(i))
                            .color(NamedTextColor.WHITE)
                            .hoverEvent(MiniMessageHelper.deserialize("/history " + targetName + " " + i))
                            .clickEvent(ClickEvent.runCommand("/history " + targetName + " " + i)));
                }
            }
        } else {

            // Above seven pages, near the start: page 2 of 9 reads '(1 | 2 | 3 | 4 | 5 ... 9)'.
            if (page <= 4) {

                for (int i = 1; i <= 5; i++) {
                    if (i > 1) {
                        bar.append(Component.text(" | ").color(NamedTextColor.GRAY));
                    }

                    if (i == page) {
                        bar.append(Component.text(String.valueOf(i))
                                .color(NamedTextColor.WHITE)
                                .decorate(TextDecoration.UNDERLINED));
                    } else {
                        bar.append(Component.text(String.valueOf(i))
                                .color(NamedTextColor.WHITE)
                                .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize("/history " + targetName + " " + i)))
                                .clickEvent(ClickEvent.runCommand("/history " + targetName + " " + i)));
                    }
                }

                bar.append(Component.text(" ... ").color(NamedTextColor.WHITE));

                bar.append(Component.text(String.valueOf(maxPage))
                        .color(NamedTextColor.WHITE)
                        .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize("/history " + targetName + " " + maxPage)))
                        .clickEvent(ClickEvent.runCommand("/history " + targetName + " " + maxPage)));
            } else if (page >= maxPage - 4) {
                // Near the end, with page >= 5 and page >= maxPage - 4: page 6 of 9 reads '(1 ...
                // 5 | 6 | 7 | 8 | 9)'.
                bar.append(Component.text("1 ").color(NamedTextColor.WHITE)
                        .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize("/history " + targetName + " 1") ))
                        .clickEvent(ClickEvent.runCommand("/history " + targetName + " 1")));

                bar.append(Component.text("... ").color(NamedTextColor.WHITE));

                // Covers the last five pages, with no separator before the first of them.
                for (int i = maxPage - 4; i <= maxPage; i++) {
                    if (i > maxPage - 4) {
                        bar.append(Component.text(" | ").color(NamedTextColor.GRAY));
                    }

                    if (i == page) {

                        bar.append(Component.text(String.valueOf(i))
                                .color(NamedTextColor.WHITE)
                                .decorate(TextDecoration.UNDERLINED));
                    } else {
                        bar.append(Component.text(String.valueOf(i))
                                .color(NamedTextColor.WHITE)
                                .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize("/history " + targetName + " " + i)))
                                .clickEvent(ClickEvent.runCommand("/history " + targetName + " " + i)));
                    }
                }
            } else {

                // Middle case, 5 <= page <= maxPage - 5, which is possible only with ten or more
                // pages: page 6 of 11 reads '(1 ... 6 | 7 | 8 | 9 | 10 ... 11)'. The window starts
                // at the current page and stops before the last page, which is added separately.
                bar.append(Component.text("1 ").color(NamedTextColor.WHITE)
                        .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize("/history " + targetName + " 1")))
                        .clickEvent(ClickEvent.runCommand("/history " + targetName + " 1")));

                bar.append(Component.text("... ").color(NamedTextColor.WHITE));

                for (int i = page; i < page + 5; i++) {
                    if (i > page) {
                        bar.append(Component.text(" | ").color(NamedTextColor.GRAY));
                    }

                    if (i == page) {
                        bar.append(Component.text(String.valueOf(i))
                                .color(NamedTextColor.WHITE)
                                .decorate(TextDecoration.UNDERLINED));
                    } else {
                        bar.append(Component.text(String.valueOf(i))
                                .color(NamedTextColor.WHITE)
                                .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize("/history " + targetName + " " + i)))
                                .clickEvent(ClickEvent.runCommand("/history " + targetName + " " + i)));
                    }
                }

                bar.append(Component.text(" ... ").color(NamedTextColor.WHITE));

                bar.append(Component.text(String.valueOf(maxPage))
                        .color(NamedTextColor.WHITE)
                        .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize("/history " + targetName + " " + maxPage)))
                        .clickEvent(ClickEvent.runCommand("/history " + targetName + " " + maxPage)));
            }

        }

        // Closes the bracket opened by '- (' for every branch.
        bar.append(Component.text(")").color(NamedTextColor.WHITE));

        return bar.build();

    }

}
