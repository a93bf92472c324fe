// Stand-in for Paper's org.bukkit.Server (no registry serves Paper).
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandMap;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();

    String getVersion();

    String getMinecraftVersion();

    boolean getOnlineMode();

    Collection<? extends Player> getOnlinePlayers();

    OfflinePlayer[] getOfflinePlayers();

    Player getPlayer(UUID id);

    Player getPlayer(String name);

    Player getPlayerExact(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    OfflinePlayer getOfflinePlayer(String name);

    List<World> getWorlds();

    World getWorld(String name);

    World createWorld(WorldCreator creator);

    boolean unloadWorld(World world, boolean save);

    File getWorldContainer();

    ConsoleCommandSender getConsoleSender();

    CommandMap getCommandMap();

    int broadcast(Component message);

    int broadcast(Component message, String permission);

    Inventory createInventory(InventoryHolder owner, int size, Component title);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    boolean isPrimaryThread();
}
