/*
 * Lists the other accounts stored under a player's last known IP address, each name coloured by
 * its status. The constructor registers the command with a target argument suggested from online
 * player names and sends execution to executeCommand. That method checks and resolves the name on
 * the calling thread. It then runs the storage work in a background task, joining each lookup in
 * turn: first the last IP, then the UUIDs seen on it, then ban and IP-ban checks per UUID.
 * Everything is gathered into one multi-line MiniMessage reply.
 */
package gg.melravel.bookshelf.command.impl.infraction;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelf.storage.infraction.impl.MongoDBPlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.PlayerLookupHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class AltsCommand extends ToggleableCommand {
    /**
     * Held as the MongoDB implementation, since the IP history and alt lookups below are called on
     * it.
     */
    private final MongoDBPlayerInfractionStorage infractionStorage;

    public AltsCommand(BookshelfPlugin plugin, MongoDBPlayerInfractionStorage infractionStorage) {
        super(plugin, "alts", "moderation");
        this.infractionStorage = infractionStorage;
        withAliases("altlist");
        withPermission("lodestone.bookshelf.commands.infractions.alts");
        withArguments(new StringArgument("target").replaceSuggestions(ArgumentSuggestions.strings(info -> PlayerLookupHelper.getOnlinePlayerNames().toArray(new String[0]))));
        executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        // Argument 0 is the target name; anything that is not a String becomes null and gets the
        // same error as an empty name.
        String targetName = args.get(0) instanceof String s ? s : null;
        
        if (targetName == null || targetName.isEmpty()) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must specify a player name!"));
            return;
        }

        // Resolving before going async means an unknown name is refused at once; a null UUID means
        // no known player.
        UUID targetUUID = PlayerLookupHelper.resolvePlayerUUID(targetName);
        if (targetUUID == null) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>That player does not exist"));
            return;
        }

        // The command returns right away and the reply comes later; each join below blocks a pool
        // worker, not the server thread, so the lookups run one after another.
        CompletableFuture.runAsync(() -> {
            String ip = infractionStorage.getLastKnownIP(targetUUID).join();
            if (ip == null) {
                sender.sendMessage(MiniMessageHelper.deserialize(String.format("<red>No IP history found for <white>%s", targetName)));
                return;
            }

            // Nothing here removes the target's own UUID from the result, unlike the alt loop in
            // BanCommand.
            List<UUID> alts = infractionStorage.findAltsByIP(ip).join();
            if (alts.isEmpty()) {
                sender.sendMessage(MiniMessageHelper.deserialize(String.format("<yellow>No alts found for <white>%s", targetName)));
                return;
            }

            List<String> lines = new ArrayList<>();
            lines.add("<reset>");
            lines.add("<gray>Alts for <yellow>" + targetName);
            
            StringBuilder altsBuilder = new StringBuilder();
            for (UUID alt : alts) {
                String name = PlayerLookupHelper.resolvePlayerName(alt);
                // Without a known name the raw UUID string is shown instead.
                if (name == null) name = alt.toString();
                
                org.bukkit.OfflinePlayer offline = org.bukkit.Bukkit.getOfflinePlayer(alt);
                boolean online = offline.isOnline();
                boolean banned = false;
                boolean ipBanned = false;

                // Check for user ban
                PlayerInfractionStorage.PlayerInfraction ban = infractionStorage.getActiveInfraction(alt, PlayerInfractionStorage.InfractionType.BAN).join();
                if (ban != null) banned = true;

                // Check for an active IP ban on the IP the alts were found through
                UUID fakeIpUUID = UUID.nameUUIDFromBytes(("ip:" + ip).getBytes());
                PlayerInfractionStorage.PlayerInfraction ipBan = infractionStorage.getActiveInfraction(fakeIpUUID, PlayerInfractionStorage.InfractionType.IP_BAN).join();
                if (ipBan != null) ipBanned = true;

                // Precedence is IP ban, then account ban, then online; an online player who is
                // also banned shows red, not green.
                String color;
                if (ipBanned) {
                    color = "<yellow>"; // IP Ban Color/Status
                } else if (banned) {
                    color = "<red>";
                } else if (online) {
                    color = "<green>";
                } else {
                    color = "<gray>";
                }
                
                // Every name closes with a reset and a space so its colour does not run into the
                // next one; all names share one line.
                altsBuilder.append(color).append(name).append(" <reset>");
            }
            lines.add(altsBuilder.toString());
            lines.add("<reset>");

            // The leading and trailing "<reset>" entries become blank lines around the list once
            // joined with newlines.
            sender.sendMessage(MiniMessageHelper.deserialize(String.join("\n", lines)));
        });
    }
}
