// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPlugin): base class of a plugin's main class.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private volatile boolean isEnabled;
    private Server server;
    private String name;
    private File dataFolder;
    private URL description;
    private Logger logger;
    private File configFile;
    private FileConfiguration newConfig;

    /**
     * Called by JavaPluginLoader before anything else; description is the plugin.yml that the
     * plugin's resources sit beside.
     */
    final void init(Server server, String name, File dataFolder, URL description) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.description = description;
        this.configFile = new File(dataFolder, "config.yml");
        this.logger = Logger.getLogger(name);
        this.logger.setParent(server.getLogger());
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /**
     * Marks the plugin enabled before onEnable and disabled before onDisable, as Bukkit does.
     */
    protected final void setEnabled(boolean enabled) {
        if (isEnabled != enabled) {
            isEnabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final Server getServer() {
        return server;
    }

    @Override
    public final Logger getLogger() {
        return logger;
    }

    @Override
    public final File getDataFolder() {
        return dataFolder;
    }

    /**
     * Returns null for a command that plugin.yml does not declare.
     */
    public PluginCommand getCommand(String name) {
        PluginCommand command = server.getPluginCommand(name.toLowerCase(Locale.ENGLISH));
        return command != null && command.getPlugin() == this ? command : null;
    }

    /**
     * Opens a file shipped with the plugin, or returns null when there is none.
     */
    public InputStream getResource(String filename) {
        try {
            return new URL(description, filename).openStream();
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Writes the shipped config.yml into the data folder unless a config.yml is already there.
     */
    public void saveDefaultConfig() {
        if (configFile.exists()) {
            return;
        }
        try (InputStream in = getResource("config.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            }
            dataFolder.mkdirs();
            Files.copy(in, configFile.toPath());
        } catch (IOException ex) {
            logger.severe("Could not save config.yml to " + configFile + ": " + ex);
        }
    }

    /**
     * Loaded on first use; keys missing from the data folder's file fall back to the shipped one.
     */
    @Override
    public FileConfiguration getConfig() {
        if (newConfig == null) {
            reloadConfig();
        }
        return newConfig;
    }

    public void reloadConfig() {
        newConfig = YamlConfiguration.loadConfiguration(configFile);
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            newConfig.addDefaults(YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaults, StandardCharsets.UTF_8)).getValues(false));
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
