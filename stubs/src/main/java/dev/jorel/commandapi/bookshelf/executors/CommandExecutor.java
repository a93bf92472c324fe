// Stand-in for CommandAPI's CommandExecutor (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf.executors;

import org.bukkit.command.CommandSender;

public interface CommandExecutor {
    void run(CommandSender sender, CommandArguments args);
}
