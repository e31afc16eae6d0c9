// The stand-in Minecraft server: its one world, with blocks by integer position (air where none was set).
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public final class StandInWorld implements World {

    private final List<? extends Player> players;
    private final Map<Position, Material> blocks = new ConcurrentHashMap<>();

    StandInWorld(List<? extends Player> players) {
        this.players = players;
    }

    /**
     * Where players join and respawn: (0.5, 64, 0.5). The world starts empty, so a caller that
     * needs ground lays it with setType.
     */
    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(new Position(x, y, z), type);
    }

    /**
     * A live view of one position: its type is read from the world on every call.
     */
    @Override
    public Block getBlockAt(int x, int y, int z) {
        return () -> blocks.getOrDefault(new Position(x, y, z), Material.AIR);
    }

    @Override
    public List<Player> getPlayers() {
        // This copy cannot be changed, unlike CraftBukkit's fresh ArrayList; adding to it throws.
        return List.copyOf(players);
    }

    private record Position(int x, int y, int z) {
    }
}
