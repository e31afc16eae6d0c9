// The stand-in Minecraft server: its one world, with blocks by integer position (air where none was set).
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public final class StandInWorld implements World {

    private final String name;
    private final Collection<? extends Player> players;
    private final Map<Position, Material> blocks = new ConcurrentHashMap<>();

    StandInWorld(String name, Collection<? extends Player> players) {
        this.name = name;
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
        if (type == Material.AIR) {
            blocks.remove(new Position(x, y, z));
        } else {
            blocks.put(new Position(x, y, z), type);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StandInBlock(x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public List<Player> getPlayers() {
        return new ArrayList<>(players);
    }

    private record Position(int x, int y, int z) {
    }

    /**
     * A live view of one position: its type is read from the world on every call.
     */
    private final class StandInBlock implements Block {

        private final int x;
        private final int y;
        private final int z;

        StandInBlock(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public Material getType() {
            return blocks.getOrDefault(new Position(x, y, z), Material.AIR);
        }

        @Override
        public int getX() {
            return x;
        }

        @Override
        public int getY() {
            return y;
        }

        @Override
        public int getZ() {
            return z;
        }

        @Override
        public World getWorld() {
            return StandInWorld.this;
        }

        @Override
        public Location getLocation() {
            return new Location(StandInWorld.this, x, y, z);
        }

        @Override
        public Block getRelative(int modX, int modY, int modZ) {
            return getBlockAt(x + modX, y + modY, z + modZ);
        }

        @Override
        public String toString() {
            return "StandInBlock{x=" + x + ",y=" + y + ",z=" + z + ",type=" + getType() + "}";
        }
    }
}
