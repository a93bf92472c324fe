// Stand-in for Paper's org.bukkit.entity.Entity (no registry serves Paper).
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender {
    int getEntityId();

    UUID getUniqueId();

    EntityType getType();

    Component customName();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    boolean teleport(Entity destination);

    List<Entity> getPassengers();

    boolean addPassenger(Entity passenger);

    boolean eject();

    void remove();

    void setFireTicks(int ticks);

    void setVisualFire(boolean fire);

    boolean isGlowing();

    void setGlowing(boolean flag);

    Vector getVelocity();

    void setVelocity(Vector velocity);
}
