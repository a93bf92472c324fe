// Stand-in for Paper's org.bukkit.configuration.ConfigurationSection (no registry serves Paper); also does MemorySection's work.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String path;
    protected ConfigurationSection defaults; // kept on the root

    protected ConfigurationSection() {
        this.root = this;
        this.path = "";
    }

    private ConfigurationSection(ConfigurationSection parent, String key) {
        this.root = parent.root;
        this.path = parent.path.isEmpty() ? key : parent.path + "." + key;
    }

    private Object raw(String path) {
        ConfigurationSection s = this;
        int i;
        // The path separator is always '.', where Bukkit takes it from the configuration options.
        while ((i = path.indexOf('.')) >= 0) {
            if (!(s.map.get(path.substring(0, i)) instanceof ConfigurationSection c)) {
                return null;
            }
            s = c;
            path = path.substring(i + 1);
        }
        return s.map.get(path);
    }

    public Object get(String path) {
        ConfigurationSection d = root.defaults;
        return get(path, d == null ? null : d.get(this.path.isEmpty() ? path : this.path + "." + path));
    }

    public Object get(String path, Object def) {
        Object v = raw(path);
        return v != null ? v : def;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    /**
     * Bukkit also counts defaults here when copyDefaults is on, but this stub looks only at stored
     * values.
     */
    public boolean isSet(String path) {
        return raw(path) != null;
    }

    public String getString(String path) {
        Object v = get(path);
        return v != null ? v.toString() : null;
    }

    public String getString(String path, String def) {
        Object v = get(path, def);
        return v != null ? v.toString() : def;
    }

    public int getInt(String path) {
        return get(path) instanceof Number n ? n.intValue() : 0;
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path) {
        return get(path) instanceof Number n ? n.longValue() : 0;
    }

    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean b && b;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    // A new, mutable list of the entries that are plain values.
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> l) {
            for (Object o : l) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean) {
                    out.add(o.toString());
                }
            }
        }
        return out;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    /**
     * When only the defaults hold a section, this returns that default section itself, so writes
     * through it change the defaults, whereas Bukkit creates an empty section in this
     * configuration.
     */
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    /**
     * Keys from the defaults are never added, unlike Bukkit when copyDefaults is on.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> out = new LinkedHashSet<>();
        map.forEach((k, v) -> {
            out.add(k);
            if (deep && v instanceof ConfigurationSection s) {
                s.getKeys(true).forEach(sub -> out.add(k + "." + sub));
            }
        });
        return out;
    }

    public void set(String path, Object value) {
        int i = path.indexOf('.');
        if (i >= 0) {
            String key = path.substring(0, i);
            if (map.get(key) instanceof ConfigurationSection s) {
                s.set(path.substring(i + 1), value);
            } else if (value != null) {
                createSection(key).set(path.substring(i + 1), value);
            }
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map<?, ?> m) {
            createSection(path, m);
        } else {
            map.put(path, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        int i = path.indexOf('.');
        if (i < 0) {
            ConfigurationSection s = new ConfigurationSection(this, path);
            map.put(path, s);
            return s;
        }
        String key = path.substring(0, i);
        ConfigurationSection s = map.get(key) instanceof ConfigurationSection c ? c : createSection(key);
        return s.createSection(path.substring(i + 1));
    }

    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection s = createSection(path);
        values.forEach((k, v) -> s.set(String.valueOf(k), v));
        return s;
    }

    public void addDefault(String path, Object value) {
        if (root.defaults == null) {
            root.defaults = new ConfigurationSection();
        }
        root.defaults.set(this.path.isEmpty() ? path : this.path + "." + path, value);
    }

    // The values as nested plain maps, for the YAML writer.
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return out;
    }
}
