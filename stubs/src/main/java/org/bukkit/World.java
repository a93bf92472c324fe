// Stand-in for Paper's org.bukkit.World (no registry serves Paper).
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.ItemStack;

public interface World extends WorldInfo {
    long getTime();

    void setTime(long time);

    boolean hasStorm();

    void setStorm(boolean hasStorm);

    <T> T getGameRuleValue(GameRule<T> rule);

    <T> boolean setGameRule(GameRule<T> rule, T newValue);

    Location getSpawnLocation();

    List<Entity> getEntities();

    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type);

    List<Player> getPlayers();

    Entity spawnEntity(Location location, EntityType type);

    Item dropItem(Location location, ItemStack item);

    LightningStrike strikeLightning(Location location);

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    File getWorldFolder();

    enum Environment {
        /**
         * Bukkit also declares THE_END and CUSTOM, but this stub has only these two.
         */
        NORMAL, NETHER
    }
}
