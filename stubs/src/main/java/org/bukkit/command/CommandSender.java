// Stand-in for Paper's org.bukkit.command.CommandSender (no registry serves Paper).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import org.bukkit.Bukkit;
import org.bukkit.Server;

public interface CommandSender extends Audience {
    String getName();

    boolean hasPermission(String name);

    boolean isOp();

    default Server getServer() {
        return Bukkit.getServer();
    }
}
