/*
 * Answers the ban list command by fetching every active ban from the infraction storage, sorting
 * them newest first and showing the sender one page of five. executeCommand reads the optional
 * page number, then does all its work in a callback on the storage future, so nothing is sent
 * until the lookup completes. Each entry line has a hover card with reason, issuer and expiry.
 * getPageBar ends the output with clickable navigation that runs /banlist again with another page
 * number. The page passed to getPageBar is already clamped to 1..maxPage, and its windowing
 * branches rely on that.
 */
package gg.melravel.bookshelf.command.impl.infraction;

import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.PlayerLookupHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.CommandSender;

public class BanListCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;
    /**
     * Queried once per command run, only for infractions of the BAN type.
     */
    private final PlayerInfractionStorage infractionStorage;

    public BanListCommand(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
        super(plugin, "banlist", "moderation");

        this.plugin = plugin;
        this.infractionStorage = infractionStorage;
        
        withAliases("bans", "banlist");
        withPermission("lodestone.bookshelf.commands.infractions.banlist");
        // The second argument sets the lowest accepted page to 1. The page stays optional, so
        // executeCommand must handle it being absent.
        withOptionalArguments(new IntegerArgument("page", 1));

        executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        // When no page was given, args.get(0) is not an Integer and the listing starts at page 1.
        // Values above the last page are clamped later, once the count is known.
        int requestedPage = (args.get(0) instanceof Integer x) ? x : 1;

        // The reply is built inside thenAccept, so it runs only after the storage future
        // completes. If the future completes exceptionally, the callback is skipped and the sender
        // receives nothing.
        infractionStorage.getAllActiveInfractions(PlayerInfractionStorage.InfractionType.BAN)
                .thenAccept(infractions -> {

                    // Returning on an empty list also guarantees that maxPage below is at least 1,
                    // so the clamp can never give page 0.
                    if(infractions.isEmpty()) {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>No active bans found"));
                        return;
                    }

                    // Sorts descending by issuedAt so the newest ban is first on page 1. The sort
                    // is in place, so the storage must return a modifiable list.
                    infractions.sort((a, b) -> Long.compare(b.issuedAt(), a.issuedAt()));
                    int entriesPerPage = 5;

                    // Rounds up so a partial last page counts: 12 bans give ceil(12 / 5.0) = 3
                    // pages.
                    int maxPage = (int) Math.ceil((double) infractions.size() / entriesPerPage);

                    // Clamps into 1..maxPage: with 3 pages, a request for page 9 shows page 3.
                    int page = Math.max(1, Math.min(requestedPage, maxPage));

                    // Example: page 3 of 12 entries gives startIndex 10 and endIndex min(15, 12) =
                    // 12, so two lines are printed.
                    int startIndex = (page - 1) * entriesPerPage;
                    int endIndex = Math.min(startIndex + entriesPerPage, infractions.size());

                    sender.sendMessage(Component.empty());

                    sender.sendMessage(MiniMessageHelper.deserialize("----- <red>Active Bans <white>-----"));

                    for (int i = startIndex; i < endIndex; i++) {
                        PlayerInfractionStorage.PlayerInfraction infraction = infractions.get(i);
                        // Falls back to the raw UUID text when the name cannot be resolved, so no
                        // line is printed with a null name.
                        String playerName = PlayerLookupHelper.resolvePlayerName(infraction.player());
                        if(playerName == null) playerName = infraction.player().toString();

                        String infExpires;

                        // An expiresAt of -1 means permanent. Any other value is an absolute time
                        // in milliseconds, and the remaining time is that value minus now.
                        if(infraction.expiresAt() == -1) infExpires = "Permanent";
                        else {
                            infExpires = StringHelper.getTimeString(infraction.expiresAt() - System.currentTimeMillis());
                            // A null from getTimeString is shown as Expired instead of a duration.
                            if(infExpires == null) infExpires = "Expired";
                            else infExpires = "Expires In " + infExpires;
                        }

                        // Clearing infExpires removes the expiry line from the hover card for
                        // kicks and warnings.
                        if(infraction.type() == PlayerInfractionStorage.InfractionType.KICK ||
                                infraction.type() == PlayerInfractionStorage.InfractionType.WARN) {
                            infExpires = "";
                        }

                        // The visible line shows name, short age and issuer. The hover card adds
                        // the reason and, when infExpires is not empty, the expiry on its own
                        // line.
                        sender.sendMessage(MiniMessageHelper.deserialize(String.format(
                                "<red>• <white>%s <gray>%s ago <white>- By <yellow>%s",
                                playerName,
                                StringHelper.getShortTimeCode(System.currentTimeMillis() - infraction.issuedAt()),
                                infraction.issuer()
                        )).hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(String.format("<red>%s's Ban\n<white>Reason: <yellow>%s\n<white>Issued By: <yellow>%s<white>%s",
                                playerName,
                                infraction.reason(),
                                infraction.issuer(),
                                infExpires.length() == 0 ? "" : "\n" + infExpires
                        )))));

                    }

                    // Gets the clamped page and maxPage, so the bar marks the page that was
                    // actually printed.
                    sender.sendMessage(getPageBar(page, maxPage));

                    sender.sendMessage(Component.empty());

                });

    }

    /**
     * Builds the navigation line: a back arrow when past page 1, the 'Page x/y' label, a forward
     * arrow when not on the last page, then a bracketed list of page numbers. Expects 1 <= page <=
     * maxPage. The current page is underlined and not clickable. Every other number, and each
     * arrow, runs /banlist with its page when clicked and shows that command on hover.
     */
    private Component getPageBar(int page, int maxPage) {

        TextComponent.Builder bar = Component.text();

        if(page > 1) {
            bar.append(Component.text("⮜ ").color(NamedTextColor.WHITE)
                            .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize("/banlist " + (page - 1))))
                            .clickEvent(ClickEvent.runCommand("/banlist " + (page - 1)))
            );

        }

        // The label shows the clamped page over the total, for example 'Page 2/3 '.
        bar.append(Component.text("Page ").color(NamedTextColor.WHITE))
                .append(Component.text((page + "/" + maxPage + " ")).color(NamedTextColor.YELLOW));

        if(maxPage > 1) {
            if(maxPage != page) {
                // Because page differs from maxPage here, page + 1 never exceeds it. The min only
                // guards.
                String nextCommandString = "/banlist " + Math.min(page + 1, maxPage);

                bar.append(Component.text("⮞ ").color(NamedTextColor.WHITE)
                        .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(nextCommandString)))
                        .clickEvent(ClickEvent.runCommand(nextCommandString)));
            }
        }

        bar.append(Component.text("- (").color(NamedTextColor.WHITE));

        // Up to seven pages are all listed: page 2 of 3 reads '(1 | 2 | 3)'.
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
                    bar.append(Component.text(String.valueOf(i))
                            .color(NamedTextColor.WHITE)
                            .hoverEvent(MiniMessageHelper.deserialize("/banlist " + i))
                            .clickEvent(ClickEvent.runCommand("/banlist " + i)));
                }
            }
        } else {

            // Above seven pages, a five-number window is shown together with the first page, the
            // last page, or both. Near the start, page 3 of 10 reads '(1 | 2 | 3 | 4 | 5 ... 10)'.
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
                                .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize("/banlist " + i)))
                                .clickEvent(ClickEvent.runCommand("/banlist " + i)));
                    }
                }

                bar.append(Component.text(" ... ").color(NamedTextColor.WHITE));

                bar.append(Component.text(String.valueOf(maxPage))
                        .color(NamedTextColor.WHITE)
                        .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize("/banlist " + maxPage)))
                        .clickEvent(ClickEvent.runCommand("/banlist " + maxPage)));
            } else if (page >= maxPage - 4) {
                // Reached only when page >= 5 and page >= maxPage - 4, that is, near the end: page
                // 8 of 10 reads '(1 ... 6 | 7 | 8 | 9 | 10)'.
                bar.append(Component.text("1 ").color(NamedTextColor.WHITE)
                        .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize("/banlist 1")))
                        .clickEvent(ClickEvent.runCommand("/banlist 1")));

                bar.append(Component.text("... ").color(NamedTextColor.WHITE));

                // The window is the last five pages. The separator is skipped before the first of
                // them.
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
                                .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize("/banlist " + i)))
                                .clickEvent(ClickEvent.runCommand("/banlist " + i)));
                    }
                }
            } else {

                // Middle case, 5 <= page <= maxPage - 5, so it needs at least ten pages. The
                // window starts at the current page: page 5 of 12 reads '(1 ... 5 | 6 | 7 | 8 | 9
                // ... 12)'. Because page + 4 <= maxPage - 1, the window never repeats the last
                // page.
                bar.append(Component.text("1 ").color(NamedTextColor.WHITE)
                        .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize("/banlist 1")))
                        .clickEvent(ClickEvent.runCommand("/banlist 1")));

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
                                .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize("/banlist " + i)))
                                .clickEvent(ClickEvent.runCommand("/banlist " + i)));
                    }
                }

                bar.append(Component.text(" ... ").color(NamedTextColor.WHITE));

                bar.append(Component.text(String.valueOf(maxPage))
                        .color(NamedTextColor.WHITE)
                        .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize("/banlist " + maxPage)))
                        .clickEvent(ClickEvent.runCommand("/banlist " + maxPage)));
            }

        }

        // Closes the bracket opened by '- (' in every branch.
        bar.append(Component.text(")").color(NamedTextColor.WHITE));

        return bar.build();

    }

}
