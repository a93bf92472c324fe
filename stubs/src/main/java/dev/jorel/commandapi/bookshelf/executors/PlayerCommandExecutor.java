// Stand-in for CommandAPI's PlayerCommandExecutor (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf.executors;

import org.bukkit.entity.Player;

public interface PlayerCommandExecutor {
    void run(Player player, CommandArguments args);
}
