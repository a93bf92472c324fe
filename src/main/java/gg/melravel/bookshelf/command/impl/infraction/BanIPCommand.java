/*
 * Bans a literal dotted IPv4 address, with an optional 'd' flag in the reason text giving the
 * length. The ban is stored as an IP_BAN infraction keyed by a UUID derived from the address, the
 * same key AltsCommand looks up. After replying, it kicks every online player whose connection
 * address is exactly that string, apart from holders of the moderation bypass permission. No
 * player name is resolved and no config setting is consulted.
 */
package gg.melravel.bookshelf.command.impl.infraction;

import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelf.storage.infraction.PlayerInfractionStorage;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.StringHelper;
import gg.melravel.bookshelfcmd.argument.FlagArgument;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BanIPCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;
    private final PlayerInfractionStorage infractionStorage;

    public BanIPCommand(BookshelfPlugin plugin, PlayerInfractionStorage infractionStorage) {
        super(plugin, "banip", "moderation");
        this.plugin = plugin;
        this.infractionStorage = infractionStorage;
        withPermission("lodestone.bookshelf.commands.infractions.banip");
        withArguments(new StringArgument("ip"));
        withOptionalArguments(new FlagArgument("reason", Set.of('d')));
        executes(this::executeCommand);
    }

    public void executeCommand(CommandSender sender, CommandArguments args) {
        String ip = args.get(0) instanceof String s ? s : null;
        
        if (ip == null || !ip.matches("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b")) {
            sender.sendMessage(MiniMessageHelper.deserialize("<red>Invalid IP address!"));
            return;
        }

        String reasonWithFlags = args.get(1) instanceof String s1 ? s1 : "";
        
        String reason = FlagArgument.sanitizeInput(reasonWithFlags, Set.of('d'));
        FlagArgument.ParsedFlags flags = FlagArgument.parseFlags(reasonWithFlags, Set.of('d'));
        
        // No setting or permission forces a reason here; an empty one gets the default text.
        if (reason.isEmpty()) reason = "Banned by an operator";

        long now = System.currentTimeMillis();
        long expirationAddition = StringHelper.parseShortTimeStringToMillis(flags.hasFlag('d') ? flags.getFlagValue('d') : "");
        // Any parsed length of 0 or less becomes -1, which means permanent in the reply, the kick
        // text and the stored expiry.
        expirationAddition = expirationAddition <= 0 ? -1 : expirationAddition;

        String issuer = sender.getName();
        
        // IP bans are stored under a UUID derived from the IP address
        UUID fakeUUID = UUID.nameUUIDFromBytes(("ip:" + ip).getBytes());
        
        PlayerInfractionStorage.PlayerInfraction infraction = new PlayerInfractionStorage.PlayerInfraction(
                fakeUUID,
                PlayerInfractionStorage.InfractionType.IP_BAN,
                reason,
                issuer,
                now,
                expirationAddition <= 0 ? -1 : System.currentTimeMillis() + expirationAddition,
                true
        );

        infractionStorage.addInfraction(infraction);
        
        sender.sendMessage(MiniMessageHelper.deserialize(String.format("IP %s has been banned %s for '<yellow>%s'",
                ip,
                expirationAddition == -1 ? "indefinitely" : "for " + StringHelper.getTimeString(expirationAddition),
                reason)));

        // Kick any online player with this IP, unless they have the bypass permission
        for (Player online : Bukkit.getOnlinePlayers()) {
            // Bypass is checked through Bukkit's own hasPermission here, while BanCommand goes
            // through LuckPermsCompat.
            if (online.hasPermission("lodestone.bookshelf.moderation.bypass")) continue;
            String playerIp = online.getAddress() != null ? online.getAddress().getAddress().getHostAddress() : null;
            // The comparison is an exact string match against the host address, and calling equals
            // on the non-null ip also covers players with no known address.
            if (ip.equals(playerIp)) {
                if (expirationAddition == -1) {
                    online.kick(MiniMessageHelper.deserialize("<red><bold>YOU ARE PERMANENTLY BANNED<reset>\n\n<red>" + reason));
                } else {
                    online.kick(MiniMessageHelper.deserialize("<red><bold>YOU ARE BANNED<reset>\n\n<red>" + reason + "\n\n<red>Expires In: " + StringHelper.getTimeString(expirationAddition)));
                }
            }
        }
    }
}
