/*
 * Records a warning against a named player, then tells the issuer and, if the player is online,
 * the warned player. The constructor registers a target-name argument and a reason argument and
 * sends execution to executeCommand. That method checks the name and resolves it to a UUID. It
 * refuses online targets who hold the bypass permission, then requires or fills in a reason.
 * Finally it stores a WARN infraction through the injected storage before sending any messages.
 */
package gg.melravel.bookshelf.command.impl.infraction;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.compat.LuckPermsCompat;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.PlayerLookupHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * Warn command implementation.
 */
public class WarnCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;
    private final PlayerInfractionStorage infractionStorage;

    public WarnCommand(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
        super(plugin, "warn", "moderation");
        this.plugin = plugin;
        this.infractionStorage = infractionStorage;

        withPermission("lodestone.bookshelf.commands.moderation.warn");

        // Suggestions list only online player names, but any name that PlayerLookupHelper can
        // resolve is accepted. Because the target is registered first, executeCommand reads it at
        // index 0 and the reason at index 1.
        withArguments(new StringArgument("target")
                .replaceSuggestions(ArgumentSuggestions.strings(s -> PlayerLookupHelper.getOnlinePlayerNames().toArray(new String[0]))));
        
        withArguments(new FlagArgument("reason", Set.of()));

        executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        // A missing value or one that is not a String counts as an empty name, so both reach the
        // error below.
        String targetName = args.get(0) instanceof String s ? s : null;
        if (targetName == null || targetName.isEmpty()) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must specify a player name!"));
            return;
        }

        // A null UUID means the name matched no known player, so nothing is stored.
        UUID targetUUID = PlayerLookupHelper.resolvePlayerUUID(targetName);
        if (targetUUID == null) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>That player does not exist"));
            return;
        }

        OfflinePlayer target = plugin.getServer().getOfflinePlayer(targetUUID);
        
        // The bypass check applies only while the target is online with a live Player object, so
        // an offline player who holds the bypass permission can still be warned.
        boolean hasBypass = target.isOnline() && target.getPlayer() != null &&
                LuckPermsCompat.hasPermission(target.getPlayer(), "lodestone.bookshelf.moderation.bypass");

        if (hasBypass) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You cannot warn this player"));
            return;
        }

        @Nullable String reason = args.get(1) instanceof String s ? s : null;

        // A blank reason is refused only when the config key "optional.reasons.warn" is false and
        // the sender also lacks the infractions bypass permission. If either condition is not met,
        // the warning goes ahead with the default reason set just below.
        if ((reason == null || reason.isEmpty()) &&
                !plugin.infractions().getBoolean("optional.reasons.warn") &&
                !sender.hasPermission("lodestone.bookshelf.infractions.bypass")) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must provide a reason to warn that player!"));
            return;
        }

        if (reason == null || reason.isEmpty()) {
            reason = "Warned by an operator";
        }

        // Create warn infraction
        String issuer = sender.getName();
        long now = System.currentTimeMillis();
        // An expiresAt of -1 gives the warning no expiry, and WarnListCommand shows such entries
        // as "Permanent".
        long expiresAt = -1;

        PlayerInfractionStorage.PlayerInfraction infraction = new PlayerInfractionStorage.PlayerInfraction(
                targetUUID,
                PlayerInfractionStorage.InfractionType.WARN,
                reason,
                issuer,
                now,
                expiresAt,
                true
        );

        // The infraction is stored before any message is sent, so the warning is saved whether or
        // not the target is online.
        infractionStorage.addInfraction(infraction);

        // The name is echoed as typed, not as resolved. The reason is placed into the MiniMessage
        // string before it is parsed.
        sender.sendMessage(MiniMessageHelper.deserialize(
                String.format("%s has been warned for '<yellow>%s'", targetName, reason)
        ));

        // Notify target if online
        if (target.isOnline() && target instanceof Player onlineTarget) {
            // The notice goes out only when the OfflinePlayer object is itself a Player. After the
            // notice, a cooldown of 10000 is set on the target under the key
            // "WARN_WARNING_COOLDOWN".
            onlineTarget.sendMessage(Component.empty());
            onlineTarget.sendMessage(MiniMessageHelper.deserialize("  <yellow><bold>YOU WERE WARNED"));
            onlineTarget.sendMessage(MiniMessageHelper.deserialize("  <yellow>Reason: <gray>" + reason));
            onlineTarget.sendMessage(Component.empty());
            onlineTarget.sendMessage(MiniMessageHelper.deserialize("  <gray>Type <yellow>\"I understand\" <gray>to acknowledge the warn!"));
            onlineTarget.sendMessage(Component.empty());
            
            // Set warning cooldown
            plugin.getCooldownManager().setCooldown(onlineTarget, "WARN_WARNING_COOLDOWN", 10000);
        }
    }
}
