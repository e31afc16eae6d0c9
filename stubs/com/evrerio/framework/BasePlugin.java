// Stand-in for the maker's framework plugin (com.evrerio.framework.BasePlugin), which no registry serves; written
// from its one caller, FCheat, which reads it only while a plugin named "Framework" is enabled (never on the
// stand-in server).
package com.evrerio.framework;

import org.bukkit.plugin.java.JavaPlugin;

public class BasePlugin extends JavaPlugin {

    private static BasePlugin plugin;

    private final GlobalMessager globalMessager = new GlobalMessager();

    @Override
    public void onEnable() {
        plugin = this;
    }

    public static BasePlugin getPlugin() {
        return plugin;
    }

    public GlobalMessager getGlobalMessager() {
        return globalMessager;
    }

    /**
     * Messaging between the servers of the network.
     */
    public static class GlobalMessager {

        /**
         * This server's id on the network.
         */
        public String getId() {
            return "stand-in";
        }
    }
}
