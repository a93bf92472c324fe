// Stand-in for Paper's org.bukkit.configuration.file.YamlConfiguration (no registry serves Paper), on SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    @Override
    public String saveToString() {
        // Bukkit only merges defaults into the written output, but this stub copies each missing
        // default into the stored values, so saving changes what isSet and getKeys report
        // afterwards.
        if (options().copyDefaults() && defaults != null) {
            for (String key : defaults.getKeys(true)) {
                Object v = defaults.get(key);
                if (!(v instanceof ConfigurationSection) && !isSet(key)) {
                    set(key, v);
                }
            }
        }
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String header = options().header() == null ? "" : "# " + options().header().replace("\n", "\n# ") + "\n\n";
        Map<String, Object> values = toMap();
        return header + (values.isEmpty() ? "" : new Yaml(dump).dump(values));
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object top;
        try {
            top = new Yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e.getMessage());
        }
        if (top != null && !(top instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        map.clear();
        if (top != null) {
            ((Map<?, ?>) top).forEach((k, v) -> set(String.valueOf(k), v));
        }
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) {
                config.load(file);
            }
        } catch (IOException | InvalidConfigurationException e) {
            System.err.println("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            System.err.println("Cannot load configuration from stream: " + e.getMessage());
        }
        return config;
    }
}
