// Stand-in for Paper's org.bukkit.WorldCreator (no registry serves Paper).
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

// The stand-in makes flat ground unless a generator is given (an empty one is a void world).
public class WorldCreator {
    private final String name;
    private ChunkGenerator generator;

    public WorldCreator(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    public WorldCreator type(WorldType type) {
        return this;
    }

    public WorldCreator generateStructures(boolean generate) {
        return this;
    }

    public WorldCreator generator(ChunkGenerator generator) {
        this.generator = generator;
        return this;
    }

    public ChunkGenerator generator() {
        return generator;
    }

    public World createWorld() {
        return Bukkit.createWorld(this);
    }
}
