// Stand-in for Paper's org.bukkit.plugin.java.JavaPlugin (no registry serves Paper).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import standin.StandInServer;

public abstract class JavaPlugin implements Plugin {
    private PluginDescriptionFile description;
    private File dataFolder;
    private String resources; // URL prefix of the jar's files, null if none
    private Logger logger;
    private boolean enabled;
    private FileConfiguration config;

    // Called by the server's loader (or a stand-in plug-in) right after construction.
    public final void init(PluginDescriptionFile description, File dataFolder, String resources) {
        this.description = description;
        this.dataFolder = dataFolder;
        this.resources = resources;
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    // As in Bukkit: the flag changes first, then onEnable/onDisable runs.
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    @Override
    public final PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        if (logger == null) {
            logger = StandInServer.get().logger(getName());
        }
        return logger;
    }

    @Override
    public final Server getServer() {
        return Bukkit.getServer();
    }

    /**
     * A null path is appended as the text null here, whereas Bukkit's JavaPlugin throws
     * IllegalArgumentException for a null filename.
     */
    public InputStream getResource(String path) {
        if (resources == null) {
            return null;
        }
        try {
            URLConnection c = URI.create(resources + path).toURL().openConnection();
            c.setUseCaches(false);
            return c.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    // The data folder's config.yml, with the jar's config.yml as defaults.
    public FileConfiguration getConfig() {
        if (config == null) {
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
            InputStream defaults = getResource("config.yml");
            if (defaults != null) {
                config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
            }
        }
        return config;
    }
}
