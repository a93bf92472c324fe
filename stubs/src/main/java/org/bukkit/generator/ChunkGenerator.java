// Stand-in for Paper's org.bukkit.generator.ChunkGenerator (no registry serves Paper).
package org.bukkit.generator;

// Every generation step is optional in Paper; one that overrides none makes an empty (void) world.
public abstract class ChunkGenerator {
}
