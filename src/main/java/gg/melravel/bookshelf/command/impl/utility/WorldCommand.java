/*
 * Creates, deletes and teleports between worlds. Create builds a normal, flat or void world,
 * delete empties a world and then unloads and removes it, and the base command moves a player to
 * the same x and z in another world at the highest safe standing spot. World-name suggestions come
 * from the worlds the server currently has loaded.
 */
package gg.melravel.bookshelf.command.impl.utility;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.executors.CommandArguments;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;
import gg.melravel.bookshelfapi.api.util.WorldHelper;

import java.text.DecimalFormat;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;

public class WorldCommand extends ToggleableCommand {
    private final BookshelfPlugin plugin;


    public WorldCommand(BookshelfPlugin plugin) {
        super(plugin, "world", "utility");

        withPermission("lodestone.bookshelf.commands.utility.world");

        // The type suggestions are only hints; any string is accepted and is matched in
        // executeCreateWorld.
        withSubcommand(
                new CommandAPICommand("create")
                        .withArguments(new StringArgument("world_name"))
                        .withOptionalArguments(new StringArgument("type").replaceSuggestions(ArgumentSuggestions.strings(s -> new String[]{"normal", "flat", "void"})))
                        .executes(this::executeCreateWorld)
        );

        withSubcommand(
                new CommandAPICommand("delete")
                        .withArguments(
                                new StringArgument("world").replaceSuggestions(ArgumentSuggestions.strings(info -> {
                                    CommandSender sender = info.sender();
                                    return sender.getServer().getWorlds().stream().map(WorldInfo::getName).toArray(String[]::new);
                                }))
                        )
                        .executes(this::executeDeleteWorld)
        );

        withArguments(
                new StringArgument("world").replaceSuggestions(ArgumentSuggestions.strings(info -> {
                    CommandSender sender = info.sender();
                    return sender.getServer().getWorlds().stream().map(WorldInfo::getName).toArray(String[]::new);
                }))
        );
        executes(this::executeWorldGoTo);

        // Used only by executeDeleteWorld, which hands it to WorldHelper.deleteWorld.
        this.plugin = plugin;
    }

    private void executeDeleteWorld(CommandSender sender, CommandArguments args) {
        if (args.get(0) instanceof String worldName) {
            World world = Bukkit.getWorld(worldName);
            if (world == null) {
                sender.sendMessage(MiniMessageHelper.deserialize(String.format("<red>World \"%s\" does not exist", worldName)));
                return;
            }
            // The first world in Bukkit's list is the server's main world, and it is also where
            // players are sent below, so it cannot be deleted.
            if (world.equals(Bukkit.getWorlds().get(0))) {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>Cannot delete the default world"));
                return;
            }

            // The reported time covers moving players, unloading and deleting.
            long time = System.currentTimeMillis();

            // Players are moved to the main world's spawn first, since a world with players in it
            // stays loaded.
            for (Player player : world.getPlayers()) {
                player.teleport(Bukkit.getWorlds().get(0).getSpawnLocation());
            }

            // Passing true saves the world's chunks as it unloads.
            Bukkit.unloadWorld(world, true);

            WorldHelper.deleteWorld(plugin, world);

            sender.sendMessage(MiniMessageHelper.deserialize(String.format("World \"%s\" has been deleted in %sms", worldName, System.currentTimeMillis() - time)));
        }
    }

    private void executeCreateWorld(CommandSender sender, CommandArguments args) {
        if (args.get(0) instanceof String worldName) {
            // These two names are the same words as the subcommands.
            if (worldName.equals("delete") || worldName.equals("create")) {
                sender.sendMessage(MiniMessageHelper.deserialize("<red>World name cannot be \"delete\" or \"create\""));
                return;
            }
            String type = args.get(1) instanceof String t ? t : "normal";
            // A type other than the three listed matches no case, so nothing is created and no
            // message is sent.
            switch (type) {
                case "normal" -> {
                    long time = System.currentTimeMillis();
                    sender.sendMessage(MiniMessageHelper.deserialize(String.format("Generating a normal world named \"%s\"...", worldName)));
                    // WorldCreator.createWorld loads the world if it already exists on disk, and
                    // generates it otherwise.
                    new WorldCreator(worldName)
                            .generateStructures(true)
                            .createWorld();
                    sender.sendMessage(MiniMessageHelper.deserialize(String.format("World \"%s\" has been created in %sms", worldName, System.currentTimeMillis() - time)));
                }
                case "flat" -> {
                    long time = System.currentTimeMillis();
                    sender.sendMessage(MiniMessageHelper.deserialize(String.format("Generating a flat world named \"%s\"...", worldName)));
                    WorldHelper.createFlatWorld(worldName);
                    sender.sendMessage(MiniMessageHelper.deserialize(String.format("World \"%s\" has been created in %sms", worldName, System.currentTimeMillis() - time)));
                }
                case "void" -> {
                    long time = System.currentTimeMillis();
                    sender.sendMessage(MiniMessageHelper.deserialize(String.format("Generating a void world named \"%s\"...", worldName)));
                    WorldHelper.createVoidWorld(worldName);
                    sender.sendMessage(MiniMessageHelper.deserialize(String.format("World \"%s\" has been created in %sms", worldName, System.currentTimeMillis() - time)));
                }
            }
        }
    }

    public void executeWorldGoTo(CommandSender sender, CommandArguments args) {
        if (sender instanceof Player player) {
            if (args.get(0) instanceof String worldName) {
                // An empty name is refused before any world lookup.
                if (worldName.length() == 0) {
                    player.sendMessage(Component.text("Please supply a world.").color(NamedTextColor.RED));
                    return;
                }

                World world = player.getServer().getWorld(worldName);
                if (world == null) {
                    player.sendMessage(Component.text("That world is invalid.").color(NamedTextColor.RED));
                    return;
                }

                // Shows up to two decimal places without padding, so 12.3456 prints as "12.35" and
                // 5.0 as "5".
                DecimalFormat df = new DecimalFormat("##.##");
                final Location location = player.getLocation();
                // Keeps the player's x and z; this constructor gives yaw and pitch of 0.
                Location newLocation = new Location(world, location.getX(), location.getY(), location.getZ());

                // Scans down from the top, treating y as the head block, y-1 as the feet block and
                // y-2 as the ground. With solid ground at 64 and air at 65 and 66, the check
                // passes at y=66 and the player lands with feet at 65.
                for (int y = world.getMaxHeight(); y > world.getMinHeight(); y--) {
                    newLocation.setY(y);

                    // Head Check
                    if (!newLocation.getBlock().isEmpty()
                            // Feet Check
                            || !newLocation.getBlock().getRelative(BlockFace.DOWN).isEmpty()
                            // Ground Check
                            || !newLocation.getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.DOWN).isSolid())
                        continue;

                    // In the nether a bedrock floor is skipped, so the scan keeps going below the
                    // bedrock roof.
                    if (world.getEnvironment().equals(World.Environment.NETHER)) {
                        // Extra Safety
                        if (newLocation.getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.DOWN).getType().equals(Material.BEDROCK)) {
                            continue;
                        }
                    }

                    // If below statement is reached, it is safe to teleport player here (feet one below the head)
                    newLocation.setY(y - 1);
                    // The first match is the highest safe spot, so the method returns right away.
                    player.teleport(newLocation);
                    player.sendMessage(Component.text(String.format("Teleported to %s at %s, %s, %s", world.getName(), df.format(newLocation.getX()), df.format(newLocation.getY()), df.format(newLocation.getZ()))));
                    return;
                }

                // Creative Flight prevents fall damage
                if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) {
                    // With no safe spot found, creative and spectator players are placed flying at
                    // half the world's max height, 160 when the max is 320.
                    player.setFlying(true);
                    newLocation.setY(newLocation.getWorld().getMaxHeight() / 2.0D);

                    player.teleport(newLocation);
                    player.sendMessage(Component.text(String.format("Teleported to %s at %s, %s, %s", world.getName(), df.format(newLocation.getX()), df.format(newLocation.getY()), df.format(newLocation.getZ()))));
                    return;
                }


                // Any other game mode is not moved at all when no safe spot is found.
                player.sendMessage(Component.text("The location you're at is not safe to teleport to.").color(NamedTextColor.RED));
            }
        } else sender.sendMessage(MiniMessageHelper.deserialize("<red>Only players can use this command"));
    }
}
