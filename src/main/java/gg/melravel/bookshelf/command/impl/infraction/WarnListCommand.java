/*
 * Lists every active WARN infraction, newest first, five per page. Each entry's details appear in
 * a hover tooltip, and a clickable page bar sits underneath. executeCommand asks the storage for
 * active warnings asynchronously and does all sorting, page clamping and output inside the
 * completion callback. getPageBar builds the navigation line, where each clickable page number
 * reruns this command with that page, so moving between pages is just a repeated call.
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

/**
 * Warnlist command implementation.
 */
public class WarnListCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;
    private final PlayerInfractionStorage infractionStorage;

    public WarnListCommand(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
        super(plugin, "warnlist", "moderation");
        this.plugin = plugin;
        this.infractionStorage = infractionStorage;

        withAliases("warns", "warnlist");
        withPermission("lodestone.bookshelf.commands.infractions.warnlist");

        // The page argument accepts integers from 1 upward. When it is left out, executeCommand
        // falls back to page 1 at index 0.
        withOptionalArguments(new IntegerArgument("page", 1));

        executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        int originalPage = args.get(0) instanceof Integer p ? p : 1;

        // Everything below runs only when the storage's future completes, so this method returns
        // before any output is sent.
        infractionStorage.getAllActiveInfractions(PlayerInfractionStorage.InfractionType.WARN)
                .thenAccept(warns -> {
                    // Returning here means later steps always have at least one warning. After
                    // this check the list is sorted in place by issuedAt, newest first, which
                    // requires the storage to hand back a mutable list.
                    if (warns.isEmpty()) {
                        sender.sendMessage(MiniMessageHelper.deserialize("<red>No active warnings found"));
                        return;
                    }

                    // Sort by issued time (newest first)
                    warns.sort((a, b) -> Long.compare(b.issuedAt(), a.issuedAt()));

                    int perPage = 5;
                    // With 12 warnings, totalPages = ceil(12 / 5.0) = 3.
                    int totalPages = (int) Math.ceil((double) warns.size() / perPage);
                    // An out-of-range page is pulled into range, so a request for page 7 of 3
                    // becomes 3. Because the empty list already returned, totalPages is at least 1
                    // and the result is never 0.
                    final int clampedPage = Math.max(1, Math.min(originalPage, totalPages));

                    int start = (clampedPage - 1) * perPage;
                    // For page 3 of 12 warnings, start = 10 and end = min(15, 12) = 12, so the
                    // last page shows two entries.
                    int end = Math.min(start + perPage, warns.size());

                    sender.sendMessage(Component.empty());
                    sender.sendMessage(MiniMessageHelper.deserialize("----- <yellow>Active Warnings <white>-----"));

                    for (int i = start; i < end; i++) {
                        PlayerInfractionStorage.PlayerInfraction warn = warns.get(i);

                        // If no name resolves, the UUID string is shown instead.
                        String playerName = PlayerLookupHelper.resolvePlayerName(warn.player());
                        if (playerName == null) {
                            playerName = warn.player().toString();
                        }

                        String expiresText;
                        // An expiresAt of -1 means no expiry, which matches what WarnCommand
                        // stores. Any other value becomes the remaining time, and a null from
                        // getTimeString is shown as "Expired".
                        if (warn.expiresAt() == -1) {
                            expiresText = "Permanent";
                        } else {
                            String timeStr = StringHelper.getTimeString(warn.expiresAt() - System.currentTimeMillis());
                            expiresText = timeStr != null ? "Expires In " + timeStr : "Expired";
                        }

                        // The visible line shows the player, how long ago the warning was issued
                        // and the issuer. The reason and expiry appear only in the hover text.
                        sender.sendMessage(MiniMessageHelper.deserialize(
                                String.format("<yellow>• <white>%s <gray>%s ago <white>- By <yellow>%s",
                                        playerName,
                                        StringHelper.getShortTimeCode(System.currentTimeMillis() - warn.issuedAt()),
                                        warn.issuer()
                                )
                        ).hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(
                                String.format("<yellow>%s's Warning\n<white>Reason: <yellow>%s\n<white>Issued By: <yellow>%s\n<white>%s",
                                        playerName,
                                        warn.reason(),
                                        warn.issuer(),
                                        expiresText
                                )
                        ))));
                    }

                    // The bar is built from the clamped page, so every link it offers stays within
                    // 1..totalPages.
                    sender.sendMessage(getPageBar(clampedPage, totalPages));
                    sender.sendMessage(Component.empty());
                });
    }

    /**
     * Builds arrows, a "Page x/y" label and a parenthesized list of page numbers. The shape of the
     * list depends on how many pages there are and where the current page sits.
     */
    private Component getPageBar(int page, int totalPages) {
        TextComponent.Builder bar = Component.text();

        // Prev button
        if (page > 1) {
            // The previous arrow appears only after page 1 and reruns the command with page - 1.
            bar.append(Component.text("\u2b9c ").color(NamedTextColor.WHITE)
                    .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize("/warnlist " + (page - 1))))
                    .clickEvent(ClickEvent.runCommand("/warnlist " + (page - 1)))
            );
        }

        // Page label
        bar.append(Component.text("Page ").color(NamedTextColor.WHITE));
        bar.append(Component.text(page + "/" + totalPages + " ").color(NamedTextColor.YELLOW));

        // Next button
        if (totalPages > 1 && totalPages != page) {
            // This arrow is added only when a later page exists, and Math.min keeps its target at
            // totalPages or below.
            String command = "/warnlist " + Math.min(page + 1, totalPages);
            bar.append(Component.text("\u2b9e ").color(NamedTextColor.WHITE)
                    .hoverEvent(HoverEvent.showText(MiniMessageHelper.deserialize(command)))
                    .clickEvent(ClickEvent.runCommand(command))
            );
        }

        bar.append(Component.text("- (").color(NamedTextColor.WHITE));

        // Seven pages or fewer are all listed, for example 1 | 2 | 3. The current page is
        // underlined and has no click action.
        if (totalPages <= 7) {
            for (int i = 1; i <= totalPages; i++) {
                if (i > 1) {
                    bar.append(Component.text(" | ").color(NamedTextColor.GRAY));
                }

                if (i == page) {
                    bar.append(Component.text(String.valueOf(i))
                            .color(NamedTextColor.WHITE)
                            .decorate(TextDecoration.UNDERLINED)
                    );
                } else {
                    // Passing a Component directly as the hover source shows it as tooltip text.
                    bar.append(Component.text(String.valueOf(i))
                            .color(NamedTextColor.WHITE)
                            .hoverEvent(MiniMessageHelper.deserialize("/warnlist " + i))
                            .clickEvent(ClickEvent.runCommand("/warnlist " + i))
                    );
                }
            }
        } else if (page <= 4) {
            // This branch runs when there are more than seven pages and the current page is among
            // the first four. It lists pages 1 to 5, then an ellipsis and the last page, so page 3
            // of 10 gives 1 | 2 | 3 | 4 | 5 ... 10.
            for (int i = 1; i <= 5; i++) {
                if (i > 1) {
                    bar.append(Component.text(" | ").color(NamedTextColor.GRAY));
                }

                if (i == page) {
                    bar.append(Component.text(String.valueOf(i))
                            .color(NamedTextColor.WHITE)
                            .decorate(TextDecoration.UNDERLINED)
                    );
                } else {
                    bar.append(Component.text(String.valueOf(i))
                            .color(NamedTextColor.WHITE)
                            .hoverEvent(MiniMessageHelper.deserialize("/warnlist " + i))
                            .clickEvent(ClickEvent.runCommand("/warnlist " + i))
                    );
                }
            }

            bar.append(Component.text(" ... ").color(NamedTextColor.WHITE));
            bar.append(Component.text(String.valueOf(totalPages))
                    .color(NamedTextColor.WHITE)
                    .hoverEvent(MiniMessageHelper.deserialize("/warnlist " + totalPages))
                    .clickEvent(ClickEvent.runCommand("/warnlist " + totalPages))
            );
        } else if (page >= totalPages - 4) {
            // Near the end, the first page and an ellipsis lead into the last five pages, so page
            // 7 of 10 gives 1 ... 6 | 7 | 8 | 9 | 10.
            bar.append(Component.text("1 ").color(NamedTextColor.WHITE)
                    .hoverEvent(MiniMessageHelper.deserialize("/warnlist 1"))
                    .clickEvent(ClickEvent.runCommand("/warnlist 1"))
            );
            bar.append(Component.text("... ").color(NamedTextColor.WHITE));

            for (int i = totalPages - 4; i <= totalPages; i++) {
                // A separator goes before every number in the window except the first.
                if (i > totalPages - 4) {
                    bar.append(Component.text(" | ").color(NamedTextColor.GRAY));
                }

                if (i == page) {
                    bar.append(Component.text(String.valueOf(i))
                            .color(NamedTextColor.WHITE)
                            .decorate(TextDecoration.UNDERLINED)
                    );
                } else {
                    bar.append(Component.text(String.valueOf(i))
                            .color(NamedTextColor.WHITE)
                            .hoverEvent(MiniMessageHelper.deserialize("/warnlist " + i))
                            .clickEvent(ClickEvent.runCommand("/warnlist " + i))
                    );
                }
            }
        } else {
            // In the middle case, the window starts at the current page and spans five pages, with
            // the first and last pages on either side. Page 8 of 20 gives 1 ... 8 | 9 | 10 | 11 |
            // 12 ... 20. This case requires page < totalPages - 4, so page + 4 stays below
            // totalPages and the last page is never listed twice.
            bar.append(Component.text("1 ").color(NamedTextColor.WHITE)
                    .hoverEvent(MiniMessageHelper.deserialize("/warnlist 1"))
                    .clickEvent(ClickEvent.runCommand("/warnlist 1"))
            );
            bar.append(Component.text("... ").color(NamedTextColor.WHITE));

            for (int i = page; i < page + 5; i++) {
                if (i > page) {
                    bar.append(Component.text(" | ").color(NamedTextColor.GRAY));
                }

                if (i == page) {
                    bar.append(Component.text(String.valueOf(i))
                            .color(NamedTextColor.WHITE)
                            .decorate(TextDecoration.UNDERLINED)
                    );
                } else {
                    bar.append(Component.text(String.valueOf(i))
                            .color(NamedTextColor.WHITE)
                            .hoverEvent(MiniMessageHelper.deserialize("/warnlist " + i))
                            .clickEvent(ClickEvent.runCommand("/warnlist " + i))
                    );
                }
            }

            bar.append(Component.text(" ... ").color(NamedTextColor.WHITE));
            bar.append(Component.text(String.valueOf(totalPages))
                    .color(NamedTextColor.WHITE)
                    .hoverEvent(MiniMessageHelper.deserialize("/warnlist " + totalPages))
                    .clickEvent(ClickEvent.runCommand("/warnlist " + totalPages))
            );
        }

        // Closes the parenthesis opened before the page list, which every branch leaves open.
        bar.append(Component.text(")").color(NamedTextColor.WHITE));

        return bar.build();
    }
}
