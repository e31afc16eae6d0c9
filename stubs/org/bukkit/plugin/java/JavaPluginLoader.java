// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPluginLoader): loads, enables and disables a plugin
// whose classes and plugin.yml are already on the class path (Bukkit's loads them from a jar).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public final class JavaPluginLoader {

    private final Server server;

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    /**
     * Builds the main class that plugin.yml names, with its data folder in pluginsFolder, puts one
     * command per plugin.yml command (with its permission and usage) into commands, and calls
     * onLoad. The plugin is not enabled yet.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(URL description, File pluginsFolder, Map<String, PluginCommand> commands) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = description.openStream()) {
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        JavaPlugin plugin = Class.forName((String) yml.get("main")).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(pluginsFolder, name), description);

        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) yml.get("commands");
        if (declared != null) {
            declared.forEach((label, values) -> {
                PluginCommand command = new PluginCommand(label, plugin);
                if (values != null) {
                    command.setPermission((String) values.get("permission"));
                    command.setUsage((String) values.get("usage"));
                }
                commands.put(label.toLowerCase(Locale.ENGLISH), command);
            });
        }
        plugin.onLoad();
        return plugin;
    }

    /**
     * An exception from onEnable is logged, and the plugin stays marked enabled, as in Bukkit.
     */
    public void enablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            plugin.getLogger().info("Enabling " + plugin.getName());
            try {
                ((JavaPlugin) plugin).setEnabled(true);
            } catch (Throwable ex) {
                server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName() + " (Is it up to date?)", ex);
            }
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            plugin.getLogger().info("Disabling " + plugin.getName());
            try {
                ((JavaPlugin) plugin).setEnabled(false);
            } catch (Throwable ex) {
                server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName() + " (Is it up to date?)", ex);
            }
        }
    }
}
