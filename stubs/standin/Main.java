// The stand-in Minecraft server's console start, with an in-memory MongoDB at the default config's address.
package standin;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bukkit.Bukkit;

public final class Main {

    /**
     * Console lines: "join NAME [PERMISSION...]" connects a player, "NAME /COMMAND [ARGS]" runs a
     * command as that online player, "stop" (or the end of input) stops, and any other line runs
     * as a console command.
     */
    public static void main(String[] args) throws Exception {
        MongoServer mongo = new MongoServer(new MemoryBackend());
        mongo.bind("localhost", 27017);
        StandInServer server = StandInServer.start(new File("run"));
        System.out.println("Stand-in server ready: FCheat " + (Bukkit.getPluginManager().isPluginEnabled("FCheat") ? "enabled" : "disabled") + ", in-memory MongoDB on localhost:27017");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !(line = line.trim()).equals("stop"); ) {
            String[] words = line.split("\\s+");
            try {
                if (words[0].equals("join") && words.length > 1) {
                    server.join(words[1], Arrays.copyOfRange(words, 2, words.length));
                } else if (words.length > 1 && words[1].startsWith("/")) {
                    StandInPlayer player = server.getPlayerExact(words[0]);
                    if (player == null) {
                        System.out.println(words[0] + " is not online");
                    } else {
                        player.command(line.substring(line.indexOf('/') + 1));
                    }
                } else if (!line.isEmpty()) {
                    server.dispatchCommand(server.getConsoleSender(), line);
                }
            } catch (RuntimeException ex) {
                ex.printStackTrace(System.out);
            }
        }
        server.stop();
        mongo.shutdown();
        System.out.println("Stand-in server stopped");
    }
}
