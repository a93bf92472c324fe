// Stand-in for Paper's org.bukkit.command.CommandMap (no registry serves Paper). Registering a label again replaces it.
package org.bukkit.command;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandMap {
    private final Map<String, Command> known = new ConcurrentHashMap<>();

    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase().trim();
        register(prefix, command.getName(), command);
        for (String alias : command.getAliases()) {
            register(prefix, alias, command);
        }
        // Always true, whereas Bukkit returns false when the bare label was already taken.
        return true;
    }

    private void register(String prefix, String label, Command command) {
        label = label.toLowerCase().trim();
        known.put(label, command);
        known.put(prefix + ":" + label, command);
    }

    public Command getCommand(String name) {
        return known.get(name.toLowerCase());
    }

    public Map<String, Command> getKnownCommands() {
        return known;
    }
}
