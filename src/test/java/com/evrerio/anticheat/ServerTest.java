package com.evrerio.anticheat;

import com.evrerio.anticheat.check.Check;
import com.mongodb.client.MongoCollection;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInPlayer;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Runs FCheat on one stand-in server with an in-memory MongoDB for a whole test class. The checks
 * need 19 TPS, so the start waits for it.
 */
public abstract class ServerTest {

    protected static MongoServer mongo;
    protected static StandInServer server;
    protected static FCheat plugin;

    @BeforeAll
    static void startServer(@TempDir File dir) throws IOException {
        // Each test class gets a fresh in-memory database.
        mongo = new MongoServer(new MemoryBackend());
        server = start(dir, "mongo:\n  port: " + mongo.bind().getPort() + "\n");
        plugin = FCheat.getInstance();
        await(() -> plugin.getTpsMonitor().getTPS() > 19.5, "19 TPS");
    }

    @AfterAll
    static void stopServer() {
        server.stop();
        mongo.shutdownNow();
    }

    /**
     * Writes the plugin's config.yml into dir before the server enables it there.
     */
    protected static StandInServer start(File dir, String config) throws IOException {
        File folder = new File(dir, "plugins/FCheat");
        folder.mkdirs();
        // Written before start, so the plugin finds it when it enables.
        Files.writeString(new File(folder, "config.yml").toPath(), config);
        return StandInServer.start(dir);
    }

    /**
     * Polls for up to ten seconds; the machines are shared and noisy.
     */
    protected static void await(BooleanSupplier condition, String what) {
        // Ten seconds from now.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("Timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            // The interrupt becomes unchecked, so callers need not declare it.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Joins a player and waits until its data has loaded.
     */
    protected static StandInPlayer join(String name, String... permissions) {
        StandInPlayer player = server.join(name, permissions);
        // Data loads after the join returns, so it is polled.
        await(() -> plugin.getPlayerManager().getData(player) != null, name + "'s data");
        return player;
    }

    /**
     * Runs the task on a thread of its own, as packets arrive from the network.
     */
    protected static void packet(Runnable task) {
        // Off the server thread, so events fired here are created as asynchronous, as
        // PlayerViolationEvent checks.
        Thread thread = new Thread(task, "Packet thread");
        thread.start();
        try {
            // Blocks until the task ends, so assertions after packet see every event it fired.
            thread.join();
        } catch (InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    protected static <T extends Check> T check(Class<T> type) {
        // The first registered check of the type; throws NoSuchElementException if there is none.
        return plugin.getChecks().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    protected static int vl(Player player, Class<? extends Check> type) {
        // Throws NullPointerException for a player without data, such as one who has quit.
        return plugin.getPlayerManager().getData(player).getInformation(check(type)).getVl();
    }

    protected static MongoCollection<Document> collection(String name) {
        return plugin.getMongoClient().getDatabase(plugin.getDatabaseName()).getCollection(name);
    }
}
