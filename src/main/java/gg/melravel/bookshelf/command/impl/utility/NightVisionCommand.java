/*
 * Registers the nightvision command (alias nv), which gives or removes an endless, particle-free
 * night vision effect. An optional value argument picks on or off. A second optional argument
 * names another online player, and it is honoured only for senders holding the other-player
 * permission. A player who gives no value toggles their own effect, while a non-player sender must
 * supply both a value and a name that resolves to an online player. Arguments are read from args
 * by position, so index 0 is the value and index 1 is the player name.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

@SuppressWarnings("UnstableApiUsage")
public class NightVisionCommand extends ToggleableCommand {

    public NightVisionCommand(BookshelfPlugin plugin) {
        super(plugin, "nightvision", "utility");

        withAliases("nv");

        withPermission("lodestone.bookshelf.commands.utility.nightvision");

        // Registered before the player argument, so the value sits at index 0 of args and a player
        // name can only follow a value.
        withOptionalArguments(
                new StringArgument("value")
                        .replaceSuggestions(ArgumentSuggestions.strings(i -> new String[]{"on", "off"}))
        );

        // Suggestions are rebuilt from the online player list each time they are requested; the
        // name stays a plain string and is resolved in the executor.
        withOptionalArguments(
                new StringArgument("player")
                        .withPermission("lodestone.bookshelf.commands.nightvision.other")
                        .replaceSuggestions(ArgumentSuggestions.strings(t -> plugin.getServer().getOnlinePlayers().stream().map(Player::getName).toArray(String[]::new)))
        );

        executes((sender, args) -> {
            // Player senders can act on themselves without naming a target; every other sender
            // goes to the else branch.
            if (sender instanceof Player player) {
                // With a value given, the target falls back to the sender when the permission is
                // missing, no name is given, or the name matches no online player exactly; for
                // example, on followed by the name of an offline player enables the effect on the
                // sender.
                if (args.get(0) instanceof String value) {
                    // the "player" argument is a name, resolve it to an online player
                    Player target = (sender.hasPermission("lodestone.bookshelf.commands.nightvision.other") && args.get(1) instanceof String name && plugin.getServer().getPlayerExact(name) instanceof Player t) ? t : player;

                    // Lowercasing lets ON or On match, and true and false are accepted as synonyms
                    // even though only on and off are suggested.
                    switch (value.toLowerCase()) {
                        case "on", "true" -> {
                            // Returning early leaves an existing night vision effect untouched,
                            // even one from another source with a shorter duration.
                            if (target.hasPotionEffect(PotionEffectType.NIGHT_VISION)) {
                                player.sendMessage(MiniMessageHelper.deserialize(target == player ? "<red>Night vision is already enabled." : "<red>Night vision is already enabled for %s.".formatted(target.getName())));
                                return;
                            }
                            // Integer.MAX_VALUE ticks keeps the effect from running out in
                            // practice; amplifier 0 is the base level, and the two false flags
                            // turn off ambient and particle display.
                            target.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false));
                            if (target == player) {
                                player.sendMessage(MiniMessageHelper.deserialize("Night vision enabled."));
                            } else {
                                player.sendMessage(MiniMessageHelper.deserialize("Night vision enabled for %s.".formatted(target.getName())));
                            }
                        }
                        case "off", "false" -> {
                            if (!target.hasPotionEffect(PotionEffectType.NIGHT_VISION)) {
                                player.sendMessage(MiniMessageHelper.deserialize(target == player ? "<red>Night vision is already disabled." : "<red>Night vision is already disabled for %s.".formatted(target.getName())));
                                return;
                            }
                            // This clears the effect whatever its source, not only one added by
                            // this command.
                            target.removePotionEffect(PotionEffectType.NIGHT_VISION);
                            if (target == player) {
                                player.sendMessage(MiniMessageHelper.deserialize("Night vision disabled."));
                            } else {
                                player.sendMessage(MiniMessageHelper.deserialize("Night vision disabled for %s.".formatted(target.getName())));
                            }
                        }
                        // Any other value, such as yes, only gets this message and changes
                        // nothing.
                        default -> player.sendMessage(MiniMessageHelper.deserialize("<red>Invalid argument. Use 'on' or 'off'."));
                    }
                //if not args do a toggle
                } else {
                    // Only the sender's own effect is flipped here; the player argument is not
                    // consulted.
                    if (player.hasPotionEffect(PotionEffectType.NIGHT_VISION)) {
                        player.removePotionEffect(PotionEffectType.NIGHT_VISION);
                        player.sendMessage(MiniMessageHelper.deserialize("Night vision disabled."));
                    } else {
                        player.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false));
                        player.sendMessage(MiniMessageHelper.deserialize("Night vision enabled."));
                    }
                }
            } else {
                if (args.get(0) instanceof String value) {
                    // With no sender player to fall back on, a name that matches an online player
                    // exactly is required; otherwise control drops to the player-only message
                    // below.
                    if (args.get(1) instanceof String name && plugin.getServer().getPlayerExact(name) instanceof Player target) {
                        switch (value.toLowerCase()) {
                            case "on", "true" -> {
                                if (target.hasPotionEffect(PotionEffectType.NIGHT_VISION)) {
                                    sender.sendMessage(MiniMessageHelper.deserialize("<red>Night vision is already enabled for %s.".formatted(target.getName())));
                                    return;
                                }
                                target.addPotionEffect(new PotionEffect(PotionEffectType.NIGHT_VISION, Integer.MAX_VALUE, 0, false, false));
                                sender.sendMessage(MiniMessageHelper.deserialize("<green>Night vision enabled for %s.".formatted(target.getName())));
                            }
                            case "off", "false" -> {
                                if (!target.hasPotionEffect(PotionEffectType.NIGHT_VISION)) {
                                    sender.sendMessage(MiniMessageHelper.deserialize("<red>Night vision is already disabled for %s.".formatted(target.getName())));
                                    return;
                                }
                                target.removePotionEffect(PotionEffectType.NIGHT_VISION);
                                sender.sendMessage(MiniMessageHelper.deserialize("<green>Night vision disabled for %s.".formatted(target.getName())));
                            }
                            default ->
                                    sender.sendMessage(MiniMessageHelper.deserialize("<red>Invalid argument. Use 'on' or 'off'."));
                        }
                        // Stops here so a handled request does not also get the player-only
                        // message.
                        return;
                    }
                }
                // Reached when a non-player sender omits the value, omits the name, or names a
                // player who is not online.
                sender.sendMessage(MiniMessageHelper.deserialize("<red>This command can only be run by a player."));
            }
        });
    }
}
