// Stand-in for Bukkit's Entity: an entity in a world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender {

    /**
     * A copy; changing it does not move the entity.
     */
    Location getLocation();

    World getWorld();

    Vector getVelocity();

    int getEntityId();

    UUID getUniqueId();

    boolean isDead();

    Entity getVehicle();
}
