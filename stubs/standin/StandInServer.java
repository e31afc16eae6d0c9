// The stand-in Minecraft server: one world, stand-in players, a 20-tick server thread, the plugin that plugin.yml
// on the class path names, and a stand-in ProtocolManager, since ProtocolLib needs Minecraft's own classes.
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
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import lombok.Getter;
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
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer implements Server {

    private static final Logger LOGGER = Logger.getLogger("Minecraft");
    /**
     * ProtocolLib is initialised once per JVM, so its listeners outlive one server.
     */
    private static final Set<PacketListener> PACKET_LISTENERS = new CopyOnWriteArraySet<>();

    static {
        LOGGER.setUseParentHandlers(false);
        LOGGER.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String source = record.getLoggerName().equals(LOGGER.getName()) ? "" : "[" + record.getLoggerName() + "] ";
                System.out.println("[" + record.getLevel() + "] " + source + record.getMessage());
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
    @Getter private final StandInScheduler scheduler = new StandInScheduler();
    @Getter private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final List<StandInPlayer> players = new CopyOnWriteArrayList<>();
    @Getter private final StandInWorld world = new StandInWorld(players);
    @Getter private final List<String> consoleMessages = new CopyOnWriteArrayList<>();
    @Getter private final ConsoleCommandSender consoleSender = new Console();
    private JavaPlugin plugin;

    /**
     * Starts a server in workDir and returns once the plugin is enabled; its data folder is
     * workDir/plugins/NAME. A server started earlier in this JVM must be stopped first.
     */
    public static StandInServer start(File workDir) {
        StandInServer server = new StandInServer();
        Bukkit.setServer(server);
        try {
            initProtocolLib();
            server.plugin = server.pluginManager.loadPlugin(StandInServer.class.getClassLoader().getResource("plugin.yml"),
                    new File(workDir, "plugins"));
        } catch (Exception ex) {
            throw new IllegalStateException("Could not start the stand-in server", ex);
        }
        server.sync(() -> server.pluginManager.setEnabled(server.plugin, true));
        // Ticks start after enabling, so the time onEnable took is not caught up in a burst.
        server.serverThreadExecutor.scheduleAtFixedRate(server.scheduler::tick, 50, 50, TimeUnit.MILLISECONDS);
        return server;
    }

    /**
     * Disables the plugin on the server thread, drops the players and ends the server's threads.
     */
    public void stop() {
        sync(() -> {
            pluginManager.disablePlugin(plugin);
            players.clear();
        });
        serverThreadExecutor.shutdown();
        scheduler.shutdown();
    }

    /**
     * Runs the task on the server thread, between ticks, and waits for its result; on the server
     * thread itself it runs at once. The task's exception is thrown here.
     */
    public <T> T sync(Callable<T> task) {
        try {
            return isPrimaryThread() ? task.call() : serverThreadExecutor.submit(task).get();
        } catch (ExecutionException ex) {
            throw ex.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(ex.getCause());
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    public void sync(Runnable task) {
        sync(Executors.callable(task));
    }

    /**
     * Connects a player at the world's spawn with the given permissions and calls PlayerJoinEvent.
     */
    public StandInPlayer join(String name, String... permissions) {
        return sync(() -> {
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
    }

    @Override
    public String getVersion() {
        // ProtocolLib reads the Minecraft version from the "(MC: x.y.z)" part.
        return "stand-in (MC: 1.17.1)";
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players;
    }

    @Override
    public StandInPlayer getPlayerExact(String name) {
        return players.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == serverThread;
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    /**
     * Runs "label args..." (no slash) on the server thread; an unknown label is answered as
     * Spigot does.
     */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        return sync(() -> {
            String[] args = commandLine.split(" ");
            // Only the loaded plugin's own commands are found; a Bukkit server also finds built-in
            // commands and other plugins' commands through its command map.
            PluginCommand command = plugin.getCommand(args[0]);
            if (command == null) {
                sender.sendMessage("Unknown command. Type \"/help\" for help.");
                return false;
            }
            return command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
        });
    }

    /**
     * Calls ProtocolLibrary's protected init with a ProtocolManager that only keeps the packet
     * listeners that plugins add. It is made with ByteBuddy, since on Java 17 a java.lang.reflect.Proxy
     * initialises every parameter class, and PacketContainer's initialiser needs CraftBukkit.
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
            // Listeners are only kept here and no packet ever reaches them, whereas ProtocolLib
            // calls a listener for each packet it listens to.
            case "addPacketListener" -> PACKET_LISTENERS.add((PacketListener) args[0]);
            case "removePacketListeners" -> PACKET_LISTENERS.removeIf(listener -> listener.getPlugin() == args[0]);
            case "getPacketListeners" -> {
                return ImmutableSet.copyOf(PACKET_LISTENERS);
            }
            default -> throw new UnsupportedOperationException(method.getName() + " needs Minecraft's own classes");
        }
        return null;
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
            // Every permission is granted here; on a Bukkit server the console is an operator yet
            // is still refused a permission whose default is false.
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public void setOp(boolean value) {
            throw new UnsupportedOperationException();
        }
    }
}
