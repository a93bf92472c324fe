package gg.melravel.bookshelfapi.api;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A YAML file in the plug-in's data folder, e.g. "managers/chat.yml". On first start it is copied
 * from the same path in the plug-in jar, or created empty when the jar has none.
 */
public class Configuration extends YamlConfiguration {

    private final JavaPlugin plugin;
    private final String path;
    private final File file;

    public Configuration(JavaPlugin plugin, String path) {
        this.plugin = plugin;
        this.path = path;
        this.file = new File(plugin.getDataFolder(), path);
    }

    public void initialize() {
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                try (InputStream defaults = plugin.getResource(path)) {
                    if (defaults != null) {
                        Files.copy(defaults, file.toPath());
                    } else {
                        file.createNewFile();
                    }
                }
            }
            load(file);
        } catch (Exception e) {
            plugin.getLogger().severe("Could not load " + path + ": " + e);
        }
    }

    public void save() {
        try {
            save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save " + path + ": " + e);
        }
    }

    /**
     * The section stored under the player's UUID, or null when there is none.
     */
    public ConfigurationSection getSection(UUID uniqueId) {
        return getConfigurationSection(uniqueId.toString());
    }
}
