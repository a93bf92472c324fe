/*
 * Creates flat or blockless worlds by name through WorldCreator and removes a world's folder from
 * disk. Deletion only walks and deletes files and never unloads the world itself, so the caller
 * has to unload it first.
 */
package gg.melravel.bookshelfapi.api.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.Plugin;

public final class WorldHelper {

    private WorldHelper() {
    }

    public static World createFlatWorld(String name) {
        return new WorldCreator(name).type(WorldType.FLAT).createWorld();
    }

    /**
     * A world with no blocks: a generator that generates nothing.
     */
    public static World createVoidWorld(String name) {
        // An anonymous ChunkGenerator that overrides nothing places no blocks, which gives an
        // empty world.
        return new WorldCreator(name).generator(new ChunkGenerator() {
        }).createWorld();
    }

    /**
     * Deletes the folder of an unloaded world with everything in it.
     */
    public static void deleteWorld(Plugin plugin, World world) {
        File folder = world.getWorldFolder();
        try (Stream<Path> paths = Files.walk(folder.toPath())) {
            // Reverse path order puts every file before its parent folder, so each folder is
            // already empty when it is deleted. The first failed delete ends the loop and is
            // logged.
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(path);
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Could not delete world folder " + folder + ": " + e);
        }
    }
}
