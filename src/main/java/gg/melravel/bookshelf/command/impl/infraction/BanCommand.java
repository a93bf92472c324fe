/*
 * Bans a player by name, reads an optional duration from a 'd' flag inside the reason text, stores
 * a BAN infraction, replies, and kicks the target if online. When the storage is the MongoDB
 * implementation and the dupe-ip setting is on, every other account found on the target's IP gets
 * its own ban. Steps run in order: validate and resolve the name, refuse online bypass holders,
 * derive reason and duration under two config gates, store the infraction, then kick. The alt bans
 * run last in a callback, after the lookup completes, and are handed back to the server thread
 * through Task.run.
 */
package gg.melravel.bookshelf.command.impl.infraction;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelf.storage.infraction.impl.MongoDBPlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.compat.LuckPermsCompat;
import gg.melravel.bookshelfapi.api.Task;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.PlayerLookupHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BanCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;
    private final PlayerInfractionStorage infractionStorage;

    public BanCommand(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
        super(plugin, "ban", "moderation");
        this.plugin = plugin;
        this.infractionStorage = infractionStorage;
        withAliases("tempban");
        withPermission("lodestone.bookshelf.commands.infractions.ban");
        withArguments(new StringArgument("target").replaceSuggestions(ArgumentSuggestions.strings(info -> PlayerLookupHelper.getOnlinePlayerNames().toArray(new String[0]))));
        // The optional reason text may carry the 'd' flag, read below as the ban length.
        withOptionalArguments(new FlagArgument("reason", Set.of('d')));
        executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        String targetName = args.get(0) instanceof String s ? s : null;
        
        if (targetName == null || targetName.isEmpty()) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must specify a player name!"));
            return;
        }

        UUID targetUUID = PlayerLookupHelper.resolvePlayerUUID(targetName);
        if (targetUUID == null) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>That player does not exist"));
            return;
        }

        OfflinePlayer target = plugin.getServer().getOfflinePlayer(targetUUID);
        // Bypass is only checked for online targets, because the permission check needs a live
        // Player; an offline bypass holder can still be banned.
        boolean hasBypass = target.isOnline() && target.getPlayer() != null && 
                LuckPermsCompat.hasPermission(target.getPlayer(), "lodestone.bookshelf.moderation.bypass");
        
        if (hasBypass) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You cannot ban this player"));
            return;
        }

        // A missing reason becomes "", so the sanitize and parse calls below always get a non-null
        // string.
        String reasonWithFlags = args.get(1) instanceof String s1 ? s1 : "";
        
        // Sanitize reason to remove flags
        String tempReason = FlagArgument.sanitizeInput(reasonWithFlags, Set.of('d'));
        
        // Parse flags
        FlagArgument.ParsedFlags flags = FlagArgument.parseFlags(reasonWithFlags, Set.of('d'));
        
        // A reason is required unless optional.reasons.ban is true or the sender holds the
        // infractions bypass permission.
        if (!plugin.infractions().getBoolean("optional.reasons.ban") && tempReason.isEmpty()
                && !sender.hasPermission("lodestone.bookshelf.infractions.bypass")) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must provide a reason to ban that player!"));
            return;
        }

        String finalReason = tempReason.isEmpty() ? "Banned by an operator" : tempReason;
        long now = System.currentTimeMillis();
        // Without the flag an empty string is parsed; a result of 0 becomes -1, the permanent
        // marker used by the reply, the kick text and the stored expiry.
        long tempExpiration = StringHelper.parseShortTimeStringToMillis(flags.hasFlag('d') ? flags.getFlagValue('d') : "");
        long finalExpirationAddition = tempExpiration == 0 ? -1 : tempExpiration;

        // This fires only when the derived length equals default-ban-duration (default -1). With
        // that setting absent, a ban given without a 'd' flag yields -1, matches, and is refused
        // unless the sender has bypass.
        if (!plugin.infractions().getBoolean("optional.durations.ban") && finalExpirationAddition == plugin.infractions().getInt("default-ban-duration", -1)
                && !sender.hasPermission("lodestone.bookshelf.infractions.bypass")) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>You must provide how long to ban that player for!"));
            return;
        }

        String issuer = sender.getName();
        
        // Stored expiry is absolute: for a length of 3600000 it is one hour from now, while any
        // length of 0 or less is stored as -1.
        PlayerInfractionStorage.PlayerInfraction infraction = new PlayerInfractionStorage.PlayerInfraction(
            targetUUID,
            PlayerInfractionStorage.InfractionType.BAN,
            finalReason,
            issuer,
            now,
            finalExpirationAddition <= 0 ? -1 : System.currentTimeMillis() + finalExpirationAddition,
            true
        );
        
        // The reply below is sent without waiting on this store call.
        infractionStorage.addInfraction(infraction);
        
        sender.sendMessage(MiniMessageHelper.deserialize(String.format("%s has been banned %s for '<yellow>%s'",
                targetName,
                finalExpirationAddition == -1 ? "indefinitely" : "for " + StringHelper.getTimeString(finalExpirationAddition),
                finalReason)));

        // Stays null unless the target is online with a known address, and that in turn decides
        // whether alt bans run at all.
        String ip = null;
        // Kick player if online
        if (target.isOnline() && target.getPlayer() != null) {
            // The IP is read from the live connection before the kick, for the alt bans below.
            if (target.getPlayer().getAddress() != null) {
                ip = target.getPlayer().getAddress().getAddress().getHostAddress();
            }
            // A length of -1 picks the permanent kick text; any other length shows the remaining
            // time through getTimeString.
            if (finalExpirationAddition == -1) {
                target.getPlayer().kick(
                    MiniMessageHelper.deserialize("<red><bold>YOU ARE PERMANENTLY BANNED<reset>\n\n<red>" + finalReason));
            } else {
                target.getPlayer().kick(
                    MiniMessageHelper.deserialize("<red><bold>YOU ARE BANNED<reset>\n\n<red>" + finalReason + "\n\n<red>Expires In: " + StringHelper.getTimeString(finalExpirationAddition)));
            }
        }

        // Alt bans need both MongoDB storage and the dupe-ip setting. An offline target has no live
        // connection to read an IP from, so it never triggers alt bans.
        if (infractionStorage instanceof MongoDBPlayerInfractionStorage mongoStorage &&
                plugin.infractions().getBoolean("dupe-ip")) {

            if (ip != null) {
                // The command has already replied and returned by the time this callback runs.
                // The lookup completes off the main thread; kicks and replies go back to it.
                mongoStorage.findAltsByIP(ip).thenAccept(alts -> Task.run(plugin, () -> {
                    // Names are collected so the sender gets a single summary line instead of one
                    // message per alt.
                    List<String> bannedAlts = new ArrayList<>();
                    for (UUID altUuid : alts) {
                        // The target was already banned above, so its own UUID is skipped.
                        if (altUuid.equals(targetUUID)) continue;
                        
                        OfflinePlayer alt = plugin.getServer().getOfflinePlayer(altUuid);
                        
                        // Each alt gets its own BAN with the reason prefixed "[ALT] " and the same
                        // issuer, issue time and length. Its expiry is counted from when this
                        // callback runs, not from when the command ran.
                        PlayerInfractionStorage.PlayerInfraction altInfraction = new PlayerInfractionStorage.PlayerInfraction(
                            altUuid,
                            PlayerInfractionStorage.InfractionType.BAN,
                            "[ALT] " + finalReason,
                            issuer,
                            now,
                            finalExpirationAddition <= 0 ? -1 : System.currentTimeMillis() + finalExpirationAddition,
                            true
                        );
                        mongoStorage.addInfraction(altInfraction);
                        bannedAlts.add(alt.getName());
                        
                        // Only alts whose OfflinePlayer is a Player instance are kicked, and no
                        // bypass permission is checked for alts.
                        if (alt instanceof Player altPlayer) {
                            if (finalExpirationAddition == -1) {
                                altPlayer.kick(MiniMessageHelper.deserialize("<red><bold>YOU ARE PERMANENTLY BANNED<reset>\n\n<red>" + finalReason));
                            } else {
                                altPlayer.kick(MiniMessageHelper.deserialize("<red><bold>YOU ARE BANNED<reset>\n\n<red>" + finalReason + "\n\n<red>Expires In: " + StringHelper.getTimeString(finalExpirationAddition)));
                            }
                        }
                    }
                    // No summary is sent when the target was the only account on that IP.
                    if (!bannedAlts.isEmpty()) {
                        sender.sendMessage(MiniMessageHelper.deserialize(String.format("<yellow>Alts Affected: <gray>%s", String.join(", ", bannedAlts))));
                    }
                }));
            }
        }
    }
}
