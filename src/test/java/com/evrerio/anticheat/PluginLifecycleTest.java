package com.evrerio.anticheat;

import com.comphenix.protocol.ProtocolLibrary;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PluginLifecycleTest {

    @Test
    void enablesWithItsPartsAndStopRemovesItsPacketListeners(@TempDir File dir) throws Exception {
        // The in-memory MongoDB binds to a port that the config then names.
        MongoServer mongo = new MongoServer(new MemoryBackend());
        StandInServer server = ServerTest.start(dir, "mongo:\n  port: " + mongo.bind().getPort() + "\n");
        try {
            FCheat plugin = FCheat.getInstance();
            assertTrue(plugin.isEnabled());
            String config = java.nio.file.Files.readString(new File(dir, "plugins/FCheat/config.yml").toPath());
            assertTrue(config.contains("port"));
            assertNotNull(plugin.getMongoClient().getDatabase("FCheat").runCommand(new org.bson.Document("ping", 1)));
            // Counts only listeners owned by this plugin, so those of any other plugin do not
            // count.
            assertEquals(1, ProtocolLibrary.getProtocolManager().getPacketListeners().stream().filter(l -> l.getPlugin() == plugin).count());
            assertEquals(13, plugin.getChecks().size());
            for (String command : new String[]{"sniff", "alertlevel", "alerts"}) {
                assertNotNull(plugin.getCommand(command).getExecutor(), command);
            }
        } finally {
            server.stop();
            mongo.shutdownNow();
        }
        // Checked after stop: no packet listener of any plugin remains.
        assertTrue(ProtocolLibrary.getProtocolManager().getPacketListeners().isEmpty());
    }

    @Test
    void authWithoutPasswordDisablesThePlugin(@TempDir File dir) {
        List<String> logged = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        StandInServer server = null;
        try {
            // Auth is enabled with a user but no password.
            server = ServerTest.start(dir, "mongo:\n  auth:\n    enabled: true\n    user: admin\n");
            // The handler is added only after start returns, so the assertion below needs the
            // failure to be logged after that point.
            Bukkit.getLogger().addHandler(handler);
            FCheat plugin = FCheat.getInstance();
            // The disable is polled instead of checked once.
            ServerTest.await(() -> !plugin.isEnabled(), "the plugin to disable itself");
            assertTrue(logged.contains("Failed to load configuration"));
            assertFalse(plugin.isEnabled());
        } catch (java.io.IOException ex) {
            // start's IOException is rethrown unchecked so that the test fails.
            throw new IllegalStateException(ex);
        } finally {
            Bukkit.getLogger().removeHandler(handler);
            // server stays null when start throws, so only a started server is stopped.
            if (server != null) {
                server.stop();
            }
        }
    }
}
