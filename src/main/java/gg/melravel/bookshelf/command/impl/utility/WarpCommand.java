/*
 * Manages named warps, each stored as its own "<name>.yml" file in the directory returned by
 * plugin.warps(), holding the keys world, x, y, z, yaw, pitch, name and lastowner. The list,
 * create, delete and relocate subcommands read or write those files directly, with no in-memory
 * cache, so every call sees the directory as it is at that moment. Create and relocate write the
 * same keys: create refuses a name whose file exists, and relocate requires that it exists. The
 * base command reads a file back in executeCommand and teleports the player, with an optional
 * world argument taking priority over the stored world.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.arguments.WorldArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.kyori.Clickable;
import gg.melravel.bookshelfapi.api.util.ArrayHelper;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class WarpCommand extends ToggleableCommand {
    private final BookshelfPlugin plugin;

    @SuppressWarnings("ConstantConditions")
    public WarpCommand(BookshelfPlugin plugin) {
        super(plugin, "warp", "utility");

        withPermission("lodestone.bookshelf.commands.utility.warp");

        withSubcommand(new CommandAPICommand("list")
                        .withOptionalArguments(new IntegerArgument("page", 1))
                        .executesPlayer((player, args) -> {
                            // The page argument has a minimum of 1 and is shown 1-based, so it is
                            // turned into a 0-based index here, and an omitted argument gives
                            // index 0; "/warp list 3" selects index 2.
                            int page = args.get(0) instanceof Integer p ? p - 1 : 0;
                            // File.listFiles returns null when the directory is missing or cannot
                            // be read, which is handled separately from an empty directory.
                            File[] files = plugin.warps().listFiles();
                            if (files == null) {
                                player.sendMessage(MiniMessageHelper.deserialize("<red>Something went wrong! Cannot load warp files."));
                                return;
                            }
                            // Only regular .yml files count, and the name shown is the file name
                            // without ".yml", so "spawn.yml" becomes "spawn".
                            List<String> warps = Arrays.stream(files)
                                    .filter(file -> file.isFile() && file.getName().endsWith(".yml"))
                                    .map(file -> file.getName().replaceFirst("\\.yml$", ""))
                                    .toList();

                            // Stopping here means the page clamp below only ever runs when there
                            // is at least one warp name to page through.
                            if (warps.size() == 0) {
                                player.sendMessage(MiniMessageHelper.deserialize("<red>There are no available warps."));
                                return;
                            }

                            // Pages hold up to 10 names, so 23 warps give 3 pages of 10, 10 and 3.
                            List<List<String>> chunkedWarps = ArrayHelper.chunk(warps, 10);

                            // A page past the end is clamped to the last page: asking for page 9
                            // of 3 gives index 2, which is reported as page 3.
                            page = Math.min(page, chunkedWarps.size() - 1);

                            List<String> selectedPage = chunkedWarps.get(page);

                            player.sendMessage(MiniMessageHelper.deserialize(String.format("There are <yellow>%s <white>available warps.", warps.size())));
                            player.sendMessage(MiniMessageHelper.deserialize(String.format("Pages <yellow>%s <white>out of <yellow>%s", page+1, chunkedWarps.size())));
                            // Each name is sent as a clickable line that runs "/warp <name>",
                            // which goes to executeCommand just as typing the name would.
                            selectedPage.forEach(warp -> new Clickable(MiniMessageHelper.deserialize(String.format("- %s", warp)),
                                    HoverEvent.showText(MiniMessageHelper.deserialize(String.format("Click to warp to <yellow>%s<white>.", warp))),
                                    ClickEvent.runCommand(String.format("/warp %s", warp))) .sendToPlayer(player));
                        })
        );

        withSubcommand(new CommandAPICommand("create")
                        .withArguments(new StringArgument("warp_name"))
                        .executesPlayer((player, args) -> {
                            // Stops without a message if the first argument is not a String.
                            if (!(args.get(0) instanceof String warpName)) return;

                            // The warp name becomes the file name unchanged, so the name must also
                            // be valid as a file name in the warps directory.
                            final File file = new File(plugin.warps(), String.format("%s.yml", warpName));
                            // Refuses to overwrite an existing warp; the relocate subcommand is
                            // the way to move an existing warp.
                            if (file.exists()) {
                                player.sendMessage(MiniMessageHelper.deserialize("<red>That warp already exists!"));
                                return;
                            }

                            // Bukkit's loadConfiguration gives an empty configuration for a file
                            // that does not exist yet, so this starts from a blank section.
                            final FileConfiguration section = YamlConfiguration.loadConfiguration(file);
                            final Location location = player.getLocation();

                            section.set("world", location.getWorld().getName());
                            section.set("x", location.getX());
                            section.set("y", location.getY());
                            section.set("z", location.getZ());
                            // Yaw and pitch are floats on Location but are stored as doubles,
                            // matching the getDouble reads and float casts in executeCommand.
                            section.set("yaw", (double) location.getYaw());
                            section.set("pitch", (double) location.getPitch());
                            section.set("name", warpName);
                            // Records the UUID of the player who created the warp; relocate
                            // overwrites it with the relocating player's UUID, and nothing in this
                            // file reads it.
                            section.set("lastowner", player.getUniqueId().toString());
                            try {
                                // The file only appears on disk once this save succeeds; on
                                // IOException the exception text is shown to the player.
                                section.save(file);
                                player.sendMessage(MiniMessageHelper.deserialize(String.format("Created a warp called \"%s\" at %s, %s, %s.", warpName, location.getX(), location.getY(), location.getZ())));
                            } catch (IOException e) {
                                player.sendMessage(MiniMessageHelper.deserialize(String.format("<red>Failed to create a warp called \"%s\"! | %s", warpName, e)));
                            }
                        })
        );

        withSubcommand(new CommandAPICommand("delete")
                        .withArguments(
                                new StringArgument("warpName").replaceSuggestions(ArgumentSuggestions.strings(info -> {
                                    // Suggestions are rebuilt on each request using the same
                                    // filter as the list subcommand, so new or deleted warps show
                                    // up at once, and an unreadable directory gives no
                                    // suggestions.
                                    File[] files = plugin.warps().listFiles();
                                    if (files == null) {
                                        return new String[0];
                                    }
                                    return Arrays.stream(files)
                                            .filter(file -> file.isFile() && file.getName().endsWith(".yml"))
                                            .map(file -> file.getName().replaceFirst("\\.yml$", ""))
                                            .toArray(String[]::new);
                                }))
                        ).executesPlayer((player, args) -> {
                            if (!(args.get(0) instanceof String warpName)) return;

                            final File file = new File(plugin.warps(), String.format("%s.yml", warpName));
                            if (!file.exists()) {
                                player.sendMessage(MiniMessageHelper.deserialize("<red>That warp doesn't exist!"));
                                return;
                            }

                            // File.delete returns false instead of throwing, so failure is
                            // reported from the return value.
                            if (file.delete()) {
                                player.sendMessage(MiniMessageHelper.deserialize(String.format("Successfully deleted the warp known as %s!", warpName)));
                            } else {
                                player.sendMessage(MiniMessageHelper.deserialize(String.format("<red>Failed to delete the warp, %s!", warpName)));
                            }
                        })
        );

        withSubcommand(new CommandAPICommand("relocate")
                .withArguments(
                        new StringArgument("warp_name").replaceSuggestions(ArgumentSuggestions.strings(info -> {
                            File[] files = plugin.warps().listFiles();
                            if (files == null) {
                                return new String[0];
                            }
                            return Arrays.stream(files)
                                    .filter(file -> file.isFile() && file.getName().endsWith(".yml"))
                                    .map(file -> file.getName().replaceFirst("\\.yml$", ""))
                                    .toArray(String[]::new);
                        }))
                ).executesPlayer((player, args) -> {
                    if (!(args.get(0) instanceof String warpName)) return;

                    final File file = new File(plugin.warps(), String.format("%s.yml", warpName));
                    if (!file.exists()) {
                        player.sendMessage(MiniMessageHelper.deserialize("<red>That warp doesn't exist!"));
                        return;
                    }

                    // Loads the existing file first, so any extra keys in it survive while all
                    // position keys are overwritten with the player's current location.
                    final FileConfiguration section = YamlConfiguration.loadConfiguration(file);
                    final Location location = player.getLocation();

                    section.set("world", location.getWorld().getName());
                    section.set("x", location.getX());
                    section.set("y", location.getY());
                    section.set("z", location.getZ());
                    section.set("yaw", (double) location.getYaw());
                    section.set("pitch", (double) location.getPitch());
                    section.set("name", warpName);
                    section.set("lastowner", player.getUniqueId().toString());
                    try {
                        section.save(file);
                        player.sendMessage(MiniMessageHelper.deserialize(String.format("Relocated \"%s\" at %s, %s, %s.", warpName, location.getX(), location.getY(), location.getZ())));
                    } catch (IOException e) {
                        player.sendMessage(MiniMessageHelper.deserialize(String.format("<red>Failed to relocate the warp called \"%s\"! | %s", warpName, e)));
                    }
                })
        );

        // The base command takes a warp name with the same suggestions as delete and relocate,
        // then an optional world.
        withArguments(new StringArgument("warp_name").replaceSuggestions(ArgumentSuggestions.strings(info -> {
                    File[] files = plugin.warps().listFiles();
                    if (files == null) {
                        return new String[0];
                    }
                    return Arrays.stream(files)
                            .filter(file -> file.isFile() && file.getName().endsWith(".yml"))
                            .map(file -> file.getName().replaceFirst("\\.yml$", ""))
                            .toArray(String[]::new);
                }))
        );
        // When given, this world replaces the world stored in the warp file.
        withOptionalArguments(new WorldArgument("worldName"));
        this.executesPlayer(this::executeCommand);

        // Only executeCommand reads this field; the lambdas above capture the constructor
        // parameter instead, and they run only after construction finishes.
        this.plugin = plugin;
    }

    /**
     * The target world is chosen in order: the world argument if given, then the stored world name
     * if a world by that name is loaded, otherwise the player's current world, with a warning.
     * Missing coordinates read as 0.
     */
    public void executeCommand(Player player, CommandArguments args) {
        if (!(args.get(0) instanceof String warpName) )
            return;

        final File file = new File(plugin.warps(), String.format("%s.yml", warpName));
        if (!file.exists()) {
            player.sendMessage(MiniMessageHelper.deserialize("<red>That warp doesn't exist!"));
            return;
        }

        final FileConfiguration section = YamlConfiguration.loadConfiguration(file);
        // An omitted optional argument is not a World, so it gives null here.
        World world = args.get(1) instanceof World w ? w : null;
        String worldName = section.getString("world");

        // With neither a stored name nor an argument, the current world is picked here, and the
        // block below is then skipped because world is no longer null.
        if (worldName == null && world == null) {
            world = player.getWorld();
            player.sendMessage(MiniMessageHelper.deserialize("<red><bold><italic>WARNING: <reset><red><italic>Warp found but no world was specified! Defaulting to your current world!"));
        }

        // Reached with a stored name but no argument; a name not loaded on the server falls back
        // to the player's world.
        if (world == null) {
            world = plugin.getServer().getWorld(worldName);
            if (world == null) {
                world = player.getWorld();
                player.sendMessage(MiniMessageHelper.deserialize("<red><bold><italic>WARNING: <reset><red><italic>Warp found but invalid! Defaulting to your current world!"));
            }
        }

        double x = section.getDouble("x", 0),
                y = section.getDouble("y", 0),
                z = section.getDouble("z", 0),
                yaw = section.getDouble("yaw", 0),
                pitch = section.getDouble("pitch", 0);

        // Yaw and pitch were read as doubles and are narrowed back to float for Location.
        player.teleport(new Location(world, x, y, z, (float) yaw, (float) pitch));
        player.sendMessage(MiniMessageHelper.deserialize(String.format("Warped %s to %s at %s, %s, %s", player.getName(), warpName, x, y, z)));
    }


}
