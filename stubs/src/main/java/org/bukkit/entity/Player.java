// Stand-in for Paper's org.bukkit.entity.Player (no registry serves Paper).
package org.bukkit.entity;

import java.net.InetSocketAddress;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, OfflinePlayer {
    Component displayName();

    InetSocketAddress getAddress();

    int getPing();

    boolean canSee(Player player);

    void hidePlayer(Plugin plugin, Player player);

    void showPlayer(Plugin plugin, Player player);

    boolean isSneaking();

    void setSneaking(boolean sneak);

    void kick(Component message);

    void setFoodLevel(int value);

    float getSaturation();

    void setSaturation(float value);

    boolean getAllowFlight();

    void setAllowFlight(boolean flight);

    void setFlying(boolean value);

    void setFlySpeed(float value);

    float getWalkSpeed();

    void setWalkSpeed(float value);

    boolean performCommand(String command);

    void chat(String msg);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
