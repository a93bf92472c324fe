// Stand-in for PacketEvents' ResourceLocation (not served by any registry here).
package com.github.retrooper.packetevents.bookshelf.resources;

public class ResourceLocation {
    private final String namespace, key;

    // "namespace:key", or a bare key in the minecraft namespace.
    public ResourceLocation(String location) {
        int colon = location.indexOf(':');
        this.namespace = colon < 0 ? "minecraft" : location.substring(0, colon);
        this.key = location.substring(colon + 1);
    }

    public String getKey() {
        return this.key;
    }

    @Override
    public String toString() {
        return this.namespace + ":" + this.key;
    }
}
