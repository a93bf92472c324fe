// Stand-in for CommandAPI's CommandAPIBukkitConfig (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf;

import org.bukkit.plugin.java.JavaPlugin;

public class CommandAPIBukkitConfig {
    String namespace;

    public CommandAPIBukkitConfig(JavaPlugin plugin) {
        namespace = plugin.getName().toLowerCase();
    }

    // The stand-in logs nothing, so there is nothing to silence.
    public CommandAPIBukkitConfig silentLogs(boolean silent) {
        return this;
    }

    public CommandAPIBukkitConfig setNamespace(String namespace) {
        this.namespace = namespace;
        return this;
    }
}
