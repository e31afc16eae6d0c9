// Stand-in for Bukkit's Block: a live view of one block position in a world.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {

    Material getType();
}
