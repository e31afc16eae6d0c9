// The stand-in Minecraft server's console start, with an in-memory MongoDB at the default config's address.
package standin;

import com.comphenix.protocol.wrappers.EnumWrappers.EntityUseAction;
import com.evrerio.anticheat.protocol.events.PacketBlockDigAnimationEvent;
import com.evrerio.anticheat.protocol.events.PacketBlockPlaceEvent;
import com.evrerio.anticheat.protocol.events.PacketPlayerEvent;
import com.evrerio.anticheat.protocol.events.PacketSwingArmEvent;
import com.evrerio.anticheat.protocol.events.PacketUseEntityEvent;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.event.Event;
import org.bukkit.util.Vector;

public final class Main {

    /**
     * Console lines, typed or piped: "join NAME [PERMISSION...]" connects a player, "NAME ACTION
     * [ARGS]" acts as that online player (see act), "wait MS" pauses reading, "stop" (or the end of
     * input) stops, and any other line runs as a console command. The next line is read once the
     * async tasks that earlier lines set off have ended, so piped lines give what typed lines give.
     */
    public static void main(String[] args) throws Exception {
        MongoServer mongo = new MongoServer(new MemoryBackend());
        // MemoryBackend keeps the data only in memory, so it is lost at shutdown, unlike a real
        // MongoDB.
        mongo.bind("localhost", 27017);
        StandInServer server = StandInServer.start(new File("run"));
        // Stone under spawn, so that players stand on ground.
        for (int x = -50; x <= 50; x++) {
            for (int z = -50; z <= 50; z++) {
                server.getWorld().setType(x, 63, z, Material.STONE);
            }
        }
        // A live server has ticked a while before anyone joins; the plugin's TPS estimate needs it.
        Thread.sleep(5000);
        System.out.println("Stand-in server ready: FCheat " + (Bukkit.getPluginManager().isPluginEnabled("FCheat") ? "enabled" : "disabled") + ", in-memory MongoDB on localhost:27017");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !(line = line.trim()).equals("stop"); ) {
            String[] words = line.split("\\s+");
            try {
                if (words[0].equals("join") && words.length > 1) {
                    server.join(words[1], Arrays.copyOfRange(words, 2, words.length));
                } else if (words[0].equals("wait") && words.length > 1) {
                    Thread.sleep(Long.parseLong(words[1]));
                } else if (!((words.length > 1 || server.getPlayerExact(words[0]) != null) && act(server, words, line)) && !line.isEmpty()) {
                    server.dispatchCommand(server.getConsoleSender(), line);
                }
                server.getScheduler().awaitAsync();
            } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                System.out.println("Bad or missing argument: " + line);
            } catch (RuntimeException ex) {
                ex.printStackTrace(System.out);
            }
        }
        server.stop();
        mongo.shutdown();
        System.out.println("Stand-in server stopped");
    }

    /**
     * Runs "NAME /COMMAND [ARGS]", "NAME move X Y Z", "NAME look YAW PITCH", "NAME velocity X Y Z",
     * "NAME shoot FORCE", "NAME tab TEXT...", "NAME kick REASON...", "NAME quit" or "NAME packet
     * ..." (see packet) as that player. Returns false, so that the line runs as a console command,
     * when the action is unknown and no such player is online.
     */
    private static boolean act(StandInServer server, String[] words, String line) {
        StandInPlayer player = server.getPlayerExact(words[0]);
        Runnable action = words[1].startsWith("/") ? () -> player.command(line.substring(line.indexOf('/') + 1)) : switch (words[1]) {
            case "move" -> () -> player.move(number(words, 2), number(words, 3), number(words, 4));
            case "look" -> () -> player.look((float) number(words, 2), (float) number(words, 3));
            case "velocity" -> () -> player.velocity(new Vector(number(words, 2), number(words, 3), number(words, 4)));
            case "shoot" -> () -> player.shootBow((float) number(words, 2));
            case "tab" -> () -> player.tabComplete(line.split("\\s+", 3)[2]);
            case "kick" -> () -> player.kickPlayer(line.split("\\s+", 3)[2]);
            case "quit" -> () -> player.quit();
            case "packet" -> () -> packet(server, player, words);
            default -> null;
        };
        if (player == null && action == null) {
            return false;
        }
        if (player == null) {
            System.out.println(words[0] + " is not online");
        } else if (action == null) {
            System.out.println("Unknown action: " + words[1]);
        } else {
            action.run();
        }
        return true;
    }

    private static double number(String[] words, int index) {
        return Double.parseDouble(words[index]);
    }

    /**
     * "packet move", "packet swing", "packet place", "packet dig started|cancelled|finished" and
     * "packet attack|interact TARGET" fire the plugin's packet event from this thread, as its
     * ProtocolLib hook does from a packet thread.
     */
    private static void packet(StandInServer server, StandInPlayer player, String[] words) {
        String kind = words[2] + (words[2].equals("dig") ? " " + words[3] : "");
        Event event = switch (kind) {
            case "move" -> new PacketPlayerEvent(player);
            case "swing" -> new PacketSwingArmEvent(player);
            case "place" -> new PacketBlockPlaceEvent(player);
            case "dig started", "dig cancelled", "dig finished" -> new PacketBlockDigAnimationEvent(player,
                    PacketBlockDigAnimationEvent.Status.valueOf(words[3].toUpperCase(Locale.ROOT) + "_DIGGING"));
            case "attack", "interact" -> {
                StandInPlayer target = server.getPlayerExact(words[3]);
                if (target == null) {
                    System.out.println(words[3] + " is not online");
                    yield null;
                }
                yield new PacketUseEntityEvent(player, target, EntityUseAction.valueOf(kind.toUpperCase(Locale.ROOT)));
            }
            default -> {
                System.out.println("Unknown action: packet " + kind);
                yield null;
            }
        };
        if (event != null) {
            Bukkit.getPluginManager().callEvent(event);
        }
    }
}
