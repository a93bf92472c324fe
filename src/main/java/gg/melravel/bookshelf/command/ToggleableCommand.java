package gg.melravel.bookshelf.command;

import dev.jorel.commandapi.bookshelf.CommandAPICommand;

import gg.melravel.bookshelf.BookshelfPlugin;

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
}
