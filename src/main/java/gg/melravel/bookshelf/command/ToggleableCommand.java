package gg.melravel.bookshelf.command;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;

import gg.melravel.bookshelf.BookshelfPlugin;
import gg.melravel.bookshelfapi.api.util.MiniMessageHelper;

import java.util.Collection;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

/**
 * A command an admin can switch off in config.yml under "commands.<category>.<name>" (or
 * "commands.<name>" without a category). enabledByDefault applies when the key is absent.
 */
public abstract class ToggleableCommand extends CommandAPICommand {

    protected final BookshelfPlugin plugin;
    private final String configKey;
    private final boolean enabledByDefault;

    public ToggleableCommand(BookshelfPlugin plugin, String name) {
        this(plugin, name, null, true);
    }

    public ToggleableCommand(BookshelfPlugin plugin, String name, String category) {
        this(plugin, name, category, true);
    }

    public ToggleableCommand(BookshelfPlugin plugin, String name, String category, boolean enabledByDefault) {
        super(name);
        this.plugin = plugin;
        this.configKey = category == null ? "commands." + name : "commands." + category + "." + name;
        this.enabledByDefault = enabledByDefault;
    }

    @Override
    public void register() {
        if (plugin.config().getBoolean(configKey, enabledByDefault)) {
            super.register();
        }
    }

    /**
     * The selected targets, or the sending player when none were given. Null, after telling the
     * sender, when the console gave none or the selector found nobody.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Entity> @Nullable Collection<T> targetsOrSender(CommandSender sender, @Nullable Collection<T> targets) {
        if (targets == null && sender instanceof Player player) {
            return List.of((T) player);
        }
        if (targets == null || targets.isEmpty()) {
            sender.sendMessage(MiniMessageHelper.deserialize(targets == null ? "<red>Only players can use this command" : "<red>No targets found"));
            return null;
        }
        return targets;
    }
}
