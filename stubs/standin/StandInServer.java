// The stand-in Minecraft server: one world, stand-in players, a 20-tick server thread, and the plugin that
// plugin.yml on the class path names. ProtocolLib gets a stand-in ProtocolManager, since it cannot start without
// Minecraft's own classes.
package standin;

import com.comphenix.protocol.ProtocolConfig;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.error.ErrorReporter;
import com.comphenix.protocol.events.PacketListener;
import com.comphenix.protocol.scheduler.ProtocolScheduler;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.implementation.InvocationHandlerAdapter;
import net.bytebuddy.matcher.ElementMatchers;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandInServer implements Server {

    private static final Logger LOGGER = Logger.getLogger("Minecraft");
    /**
     * ProtocolLib is initialised once per JVM, so its listeners outlive one server.
     */
    private static final Set<PacketListener> PACKET_LISTENERS = new CopyOnWriteArraySet<>();

    static {
        // Log lines go to stdout as "[LEVEL] [Plugin] message", with the stack trace if any.
        LOGGER.setUseParentHandlers(false);
        LOGGER.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String source = record.getLoggerName().equals(LOGGER.getName()) ? "" : "[" + record.getLoggerName() + "] ";
                System.out.println("[" + record.getLevel() + "] " + source + new SimpleFormatter().formatMessage(record));
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(System.out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    private volatile Thread serverThread;
    private final ScheduledExecutorService serverThreadExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        serverThread = new Thread(runnable, "Server thread");
        serverThread.setDaemon(true);
        return serverThread;
    });
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInPluginManager pluginManager = new StandInPluginManager(this, scheduler);
    private final List<StandInPlayer> players = new CopyOnWriteArrayList<>();
    private final StandInWorld world = new StandInWorld("world", players);
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final List<String> consoleMessages = new CopyOnWriteArrayList<>();
    private final ConsoleCommandSender console = new Console();
    private JavaPlugin plugin;

    private StandInServer() {
    }

    /**
     * Starts a server in workDir and returns once the plugin is enabled; its data folder is
     * workDir/plugins/NAME. A server started earlier in this JVM must be stopped first.
     */
    public static StandInServer start(File workDir) {
        StandInServer server = new StandInServer();
        Bukkit.setServer(server);
        try {
            initProtocolLib();
            URL description = StandInServer.class.getClassLoader().getResource("plugin.yml");
            server.plugin = server.pluginManager.loadPlugin(description, new File(workDir, "plugins"), server.commands);
            server.sync(() -> server.pluginManager.enablePlugin(server.plugin));
            // Ticks start after enabling, so the time onEnable took is not caught up in a burst.
            server.serverThreadExecutor.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        } catch (Exception | Error ex) {
            server.stop();
            throw new IllegalStateException("Could not start the stand-in server", ex);
        }
        return server;
    }

    /**
     * Disables the plugin on the server thread, drops the players and ends the server's threads.
     */
    public void stop() {
        try {
            sync(() -> {
                if (plugin != null) {
                    pluginManager.disablePlugin(plugin);
                }
                players.forEach(StandInPlayer::setOffline);
                players.clear();
            });
            serverThreadExecutor.shutdown();
            serverThreadExecutor.awaitTermination(10, TimeUnit.SECONDS);
            scheduler.shutdown();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } finally {
            serverThreadExecutor.shutdownNow();
            if (Bukkit.getServer() == this) {
                Bukkit.setServer(null);
            }
        }
    }

    /**
     * Runs the task on the server thread, between ticks, and waits for its result; on the server
     * thread itself it runs at once. The task's exception is thrown here.
     */
    public <T> T sync(Callable<T> task) {
        try {
            return isPrimaryThread() ? task.call() : serverThreadExecutor.submit(task).get();
        } catch (ExecutionException ex) {
            throw rethrow(ex.getCause());
        } catch (Exception ex) {
            throw rethrow(ex);
        }
    }

    public void sync(Runnable task) {
        sync(Executors.callable(task));
    }

    private static RuntimeException rethrow(Throwable ex) {
        if (ex instanceof RuntimeException) {
            throw (RuntimeException) ex;
        }
        if (ex instanceof Error) {
            throw (Error) ex;
        }
        if (ex instanceof InterruptedException) {
            Thread.currentThread().interrupt();
        }
        throw new IllegalStateException(ex);
    }

    /**
     * A tick must not throw, or the executor would stop ticking.
     */
    private void tick() {
        try {
            scheduler.tick();
        } catch (Throwable ex) {
            LOGGER.log(Level.SEVERE, "Exception in the server tick", ex);
        }
    }

    /**
     * Connects a player at the world's spawn with the given permissions and calls PlayerJoinEvent.
     */
    public StandInPlayer join(String name, String... permissions) {
        return sync(() -> {
            if (getPlayerExact(name) != null) {
                throw new IllegalStateException(name + " is already online");
            }
            StandInPlayer player = new StandInPlayer(this, name, world.getSpawnLocation());
            Arrays.stream(permissions).forEach(player::addPermission);
            players.add(player);
            LOGGER.info(name + " joined the game");
            pluginManager.callEvent(new PlayerJoinEvent(player));
            return player;
        });
    }

    void removePlayer(StandInPlayer player) {
        players.remove(player);
        player.setOffline();
    }

    public StandInWorld getWorld() {
        return world;
    }

    public List<String> getConsoleMessages() {
        return Collections.unmodifiableList(consoleMessages);
    }

    @Override
    public String getVersion() {
        // ProtocolLib reads the Minecraft version from the "(MC: x.y.z)" part.
        return "stand-in (MC: 1.17.1)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.17.1-R0.1-SNAPSHOT";
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(players);
    }

    @Override
    public StandInPlayer getPlayerExact(String name) {
        for (StandInPlayer player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == serverThread;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ENGLISH));
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    /**
     * Runs "label args..." (no slash) on the server thread; an unknown label is answered as
     * Spigot does, and an exception of the command is logged and reported to the sender.
     */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        return sync(() -> {
            String[] args = commandLine.split(" ");
            PluginCommand command = getPluginCommand(args[0]);
            if (command == null) {
                sender.sendMessage("Unknown command. Type \"/help\" for help.");
                return false;
            }
            try {
                return command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
            } catch (Throwable ex) {
                LOGGER.log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "' in " + command.getPlugin().getName(), ex);
                sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
                return false;
            }
        });
    }

    /**
     * Calls ProtocolLibrary's protected init with a ProtocolManager that only keeps the packet
     * listeners that plugins add; no packets reach them here. The manager is generated with
     * ByteBuddy (ProtocolLib's own dependency) rather than java.lang.reflect.Proxy: on Java 17 a
     * Proxy initialises every parameter class, and PacketContainer's initialiser needs CraftBukkit.
     */
    private static synchronized void initProtocolLib() throws ReflectiveOperationException {
        if (ProtocolLibrary.getProtocolManager() != null) {
            return;
        }
        ProtocolManager manager = new ByteBuddy().subclass(Object.class).implement(ProtocolManager.class)
                .method(ElementMatchers.isAbstract())
                .intercept(InvocationHandlerAdapter.of((proxy, method, args) -> protocolManagerCall(method, args)))
                .make().load(StandInServer.class.getClassLoader()).getLoaded()
                .asSubclass(ProtocolManager.class).getDeclaredConstructor().newInstance();
        Method init = ProtocolLibrary.class.getDeclaredMethod("init", Plugin.class, ProtocolConfig.class,
                ProtocolManager.class, ProtocolScheduler.class, ErrorReporter.class);
        init.setAccessible(true);
        init.invoke(null, null, null, manager, null, null);
    }

    private static Object protocolManagerCall(Method method, Object[] args) {
        switch (method.getName()) {
            case "addPacketListener":
                PACKET_LISTENERS.add((PacketListener) args[0]);
                return null;
            case "removePacketListener":
                PACKET_LISTENERS.remove(args[0]);
                return null;
            case "removePacketListeners":
                PACKET_LISTENERS.removeIf(listener -> listener.getPlugin() == args[0]);
                return null;
            case "getPacketListeners":
                return ImmutableSet.copyOf(PACKET_LISTENERS);
            default:
                throw new UnsupportedOperationException(method.getName() + " needs Minecraft's own classes");
        }
    }

    /**
     * Prints what it is sent, colour codes stripped, and keeps it for getConsoleMessages.
     */
    private final class Console implements ConsoleCommandSender {

        @Override
        public void sendMessage(String message) {
            String text = ChatColor.stripColor(message);
            consoleMessages.add(text);
            System.out.println(text);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public void setOp(boolean value) {
            throw new UnsupportedOperationException("Cannot change operator status of server console");
        }
    }
}
