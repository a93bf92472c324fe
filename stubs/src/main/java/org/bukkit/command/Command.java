// Stand-in for Paper's org.bukkit.command.Command (no registry serves Paper).
package org.bukkit.command;

import java.util.List;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

public abstract class Command {
    private final String name;
    private final String usageMessage;
    private final List<String> aliases;
    private String permission;

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.usageMessage = usageMessage;
        this.aliases = aliases;
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usageMessage;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public boolean testPermission(CommandSender target) {
        // Bukkit splits the permission on ';' and lets an empty one pass, but this stub checks the
        // whole string as given.
        if (permission == null || target.hasPermission(permission)) {
            return true;
        }
        target.sendMessage(Component.text("I'm sorry, but you do not have permission to perform this command.",
                NamedTextColor.RED));
        return false;
    }
}
