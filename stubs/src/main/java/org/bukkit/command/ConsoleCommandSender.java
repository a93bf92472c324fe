// Stand-in for Paper's org.bukkit.command.ConsoleCommandSender (no registry serves Paper): the server console.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import standin.StandInServer;

public class ConsoleCommandSender implements CommandSender {
    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        // Every node is granted, even ones Bukkit defaults to false.
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        StandInServer.get().out("console", StandInServer.plain(message));
    }
}
