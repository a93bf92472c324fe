// Stand-in for Paper's org.bukkit.NamespacedKey (no registry serves Paper).
package org.bukkit;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        // Bukkit also rejects a key whose full namespace:key form reaches 256 characters, but this
        // stub sets no length limit.
        if (!namespace.matches("[a-z0-9._-]+") || !key.matches("[a-z0-9/._-]+")) {
            throw new IllegalArgumentException("Invalid key. Must be [a-z0-9/._-]: " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    // "ns:key" or "key" (minecraft); null when not a valid key.
    public static NamespacedKey fromString(String string) {
        int colon = string.indexOf(':');
        try {
            return new NamespacedKey(colon < 1 ? "minecraft" : string.substring(0, colon), string.substring(colon + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
