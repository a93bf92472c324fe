// Stand-in for Paper's org.bukkit.configuration.file.FileConfiguration (no registry serves Paper).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.file.Files;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration extends ConfigurationSection {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() {
        return options;
    }

    public void setDefaults(ConfigurationSection defaults) {
        // A null defaults value is accepted here, whereas Bukkit rejects it.
        this.defaults = defaults;
    }

    public abstract String saveToString();

    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString());
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        loadFromString(Files.readString(file.toPath()));
    }

    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringWriter out = new StringWriter();
        reader.transferTo(out);
        loadFromString(out.toString());
    }
}
