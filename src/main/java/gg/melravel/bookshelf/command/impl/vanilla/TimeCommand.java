package gg.melravel.bookshelf.command.impl.vanilla;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;
import dev.jorel.commandapi.bookshelf.arguments.ArgumentSuggestions;
import dev.jorel.commandapi.bookshelf.arguments.IntegerArgument;
import dev.jorel.commandapi.bookshelf.arguments.StringArgument;
import dev.jorel.commandapi.bookshelf.arguments.WorldArgument;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelf.command.ToggleableCommand;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import org.bukkit.GameRule;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class TimeCommand extends ToggleableCommand {

    private final BookshelfPlugin plugin;

    public TimeCommand(BookshelfPlugin plugin) {
        super(plugin, "time", "vanilla", false);

        withPermission("lodestone.bookshelf.commands.vanilla.time");

        withSubcommand(new CommandAPICommand("freeze").executes((sender, args) -> {
            World world = plugin.getServer().getWorlds().get(0);
            // Boolean.TRUE.equals treats a null rule value as false, so an unset rule gets
            // switched on.
            boolean daylightCycle = Boolean.TRUE.equals(world.getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE));
            if (daylightCycle) {
                world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);
                sender.sendMessage(MiniMessageHelper.deserialize("Disabled daylight cycling"));
            } else {
                world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, true);
                sender.sendMessage(MiniMessageHelper.deserialize("Enabled daylight cycling"));
            }
        }));

        withSubcommand(new CommandAPICommand("get")
                .withOptionalArguments(new WorldArgument("world"))
                .executes((sender, args) -> {
                    Object worldObj = args.get(0);
                    World world;

                    // The world is resolved from the explicit argument first, then from the
                    // player's own world, and for other senders from the first loaded world.
                    if (worldObj instanceof World w) {
                        world = w;
                    } else if (sender instanceof Player player) {
                        world = player.getWorld();
                    } else {
                        world = plugin.getServer().getWorlds().get(0);
                    }

                    sender.sendMessage(MiniMessageHelper.deserialize(
                            "The time for " + world.getName() + " is " + world.getTime()));
                }));

        withSubcommand(new CommandAPICommand("scroll")
                .withArguments(new StringArgument("target")
                        .replaceSuggestions(ArgumentSuggestions.strings("day", "night", "midnight")))
                .withOptionalArguments(new IntegerArgument("speed", 1, 200))
                .executes((sender, args) -> {
                    Object targetObj = args.get(0);
                    String target = targetObj instanceof String t ? t : "day";

                    Object speedObj = args.get(1);
                    // Speed defaults to 200 when omitted, and the clamp below repeats the
                    // argument's bounds of 1 to 200.
                    int speed = speedObj instanceof Integer s ? s : 200;

                    if (speed < 1) speed = 1;
                    if (speed > 200) speed = 200;

                    World world;
                    if (sender instanceof Player player) {
                        world = player.getWorld();
                    } else {
                        world = plugin.getServer().getWorlds().get(0);
                    }

                    long currentTime = world.getTime();

                    // Integer division rounds down to the start of the current day: for time
                    // 30500, dayStart is 24000 and a night target becomes 37000.
                    long dayStart = (currentTime / 24000L) * 24000L;
                    // The target is lowercased, so NIGHT matches, and any unrecognized word falls
                    // through to day at offset 1000.
                    long targetTime = switch (target.toLowerCase()) {
                        case "night" -> dayStart + 13000L;
                        case "midnight" -> dayStart + 18000L;
                        default -> dayStart + 1000L; // "day"
                    };

                    // A target already reached or passed moves to the next day, so scrolling
                    // always goes forward: at time 13000, a night request aims for 37000.
                    if (currentTime >= targetTime) targetTime += 24000L;

                    // These copies and the array exist because the anonymous task can only capture
                    // effectively final locals, and the current time must change each tick.
                    long finalTargetTime = targetTime;
                    int scrollSpeed = speed;
                    long[] time = {currentTime};

                    // A delay of 0 and a period of 1 start the task at once and run it every tick
                    // until it cancels itself.
                    new BukkitRunnable() {
                        // Runs every tick and advances by scrollSpeed, clamped to the target. The
                        // next tick cancels (setting the target again would skip a day, as setTime
                        // only moves forward). From 14000 to 25000 at 200, that takes 55 steps.
                        public void run() {
                            if (time[0] >= finalTargetTime) {
                                this.cancel();
                            } else {
                                time[0] = Math.min(time[0] + scrollSpeed, finalTargetTime);
                                world.setTime(time[0]);
                            }
                        }
                    }.runTaskTimer(plugin, 0L, 1L);

                    // This reply goes out as soon as the task is scheduled, before the scroll
                    // finishes.
                    sender.sendMessage(MiniMessageHelper.deserialize(
                            "Scrolling time to " + target + " with a speed of " + scrollSpeed));
                }));

        this.plugin = plugin;
    }
}
