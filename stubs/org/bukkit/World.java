// Stand-in for Bukkit's World: blocks by position and the players in the world.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public interface World {

    Block getBlockAt(int x, int y, int z);

    List<Player> getPlayers();
}
