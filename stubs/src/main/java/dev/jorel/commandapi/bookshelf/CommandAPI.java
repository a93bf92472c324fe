// Stand-in for CommandAPI's CommandAPI (the served CommandAPI needs Minecraft's command dispatcher).
package dev.jorel.commandapi.bookshelf;

import org.bukkit.Bukkit;

public final class CommandAPI {
    static String namespace = "minecraft";

    private CommandAPI() {
    }

    public static void onLoad(CommandAPIBukkitConfig config) {
        namespace = config.namespace;
    }

    // Nothing to hook into: register() puts commands straight into the server's command map.
    public static void onEnable() {
    }

    public static void unregister(String name, boolean namespaced) {
        String n = name.toLowerCase();
        Bukkit.getCommandMap().getKnownCommands().keySet()
                .removeIf(k -> k.equals(n) || namespaced && k.endsWith(":" + n));
    }
}
