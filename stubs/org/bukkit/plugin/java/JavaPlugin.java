// Stand-in for Bukkit's JavaPlugin: base class of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import lombok.Getter;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    @Getter private volatile boolean enabled;
    @Getter private Server server;
    @Getter private String name;
    @Getter private Logger logger;
    private URL defaultConfig;
    private File configFile;
    private FileConfiguration newConfig;

    /**
     * Package-private in Bukkit; public for the stand-in plugin manager. description is the
     * plugin.yml that the shipped config.yml sits beside.
     */
    public final void init(Server server, String name, File dataFolder, URL description, Iterable<String> commandNames)
            throws IOException {
        this.server = server;
        this.name = name;
        this.defaultConfig = new URL(description, "config.yml");
        this.configFile = new File(dataFolder, "config.yml");
        // A plain named logger under the server's; Bukkit's PluginLogger also prefixes each record
        // with the plugin name.
        this.logger = Logger.getLogger(name);
        this.logger.setParent(server.getLogger());
        commandNames.forEach(label -> commands.put(label, new PluginCommand(label)));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /**
     * Marks the plugin enabled before onEnable and disabled before onDisable, as Bukkit does.
     * Protected in Bukkit; public here for the stand-in server's plugin manager.
     */
    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    /**
     * Returns null for a command that plugin.yml does not declare.
     */
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    /**
     * Writes the shipped config.yml into the data folder unless a config.yml is already there.
     */
    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            try (InputStream in = defaultConfig.openStream()) {
                configFile.getParentFile().mkdirs();
                Files.copy(in, configFile.toPath());
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
    }

    /**
     * Loaded after saveDefaultConfig; keys missing from the data folder's file fall back to the
     * shipped one.
     */
    public FileConfiguration getConfig() {
        if (newConfig == null) {
            // Throws UncheckedIOException when config.yml is absent; Bukkit's getConfig then gives
            // just the shipped defaults.
            try (Reader file = Files.newBufferedReader(configFile.toPath());
                    Reader defaults = new InputStreamReader(defaultConfig.openStream(), StandardCharsets.UTF_8)) {
                newConfig = YamlConfiguration.loadConfiguration(file);
                newConfig.addDefaults(YamlConfiguration.loadConfiguration(defaults).getValues(false));
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
        return newConfig;
    }
}
