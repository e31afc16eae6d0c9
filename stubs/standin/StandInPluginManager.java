// The stand-in Minecraft server: its plugin manager, which loads the plugin and passes events to handlers.
package standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

final class StandInPluginManager implements PluginManager {

    private final StandInServer server;
    private JavaPlugin plugin;

    StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    /**
     * Builds the main class that plugin.yml names, with its commands and its data folder in
     * pluginsFolder, as Bukkit's loader does from the plugin's jar.
     */
    @SuppressWarnings("unchecked")
    JavaPlugin loadPlugin(URL description, File pluginsFolder) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = description.openStream()) {
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        plugin = Class.forName((String) yml.get("main")).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(pluginsFolder, name), description, ((Map<String, ?>) yml.get("commands")).keySet());
        return plugin;
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return plugin.getName().equals(name) && plugin.isEnabled();
    }

    /**
     * Handlers of disabled plugins are skipped. A handler's exception is logged and the next
     * handler still runs.
     */
    @Override
    public void callEvent(Event event) {
        if (event.isAsynchronous() == server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + (event.isAsynchronous()
                    ? " cannot be triggered asynchronously from primary server thread." : " may only be triggered synchronously."));
        }
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (registration.getPlugin().isEnabled()) {
                try {
                    registration.callEvent(event);
                } catch (Throwable ex) {
                    server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getName(), ex);
                }
            }
        }
    }

    /**
     * As in Bukkit, each @EventHandler method (public ones, inherited ones and the listener class's
     * own) goes into the handler list from its event class's static getHandlerList.
     */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // No enabled check; Bukkit throws IllegalPluginAccessException for a disabled plugin.
        Set<Method> methods = new HashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null) {
                try {
                    // No check of the parameter list or of bridge methods; Bukkit skips those with
                    // a logged error.
                    HandlerList handlers = (HandlerList) method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null);
                    handlers.register(new RegisteredListener(listener, method, handler.priority(), plugin, handler.ignoreCancelled()));
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }

    /**
     * An exception of onEnable or onDisable is logged, and the plugin stays marked as set, as in Bukkit.
     */
    void setEnabled(Plugin plugin, boolean enabled) {
        try {
            ((JavaPlugin) plugin).setEnabled(enabled);
        } catch (Throwable ex) {
            server.getLogger().log(Level.SEVERE, "Error occurred while " + (enabled ? "enabling " : "disabling ") + plugin.getName(), ex);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        // Listeners stay registered and no PluginDisableEvent is called, unlike Bukkit.
        setEnabled(plugin, false);
    }
}
