// Stand-in for the maker's framework plugin, which no registry serves, written from FCheat, which reads it only
// while a plugin named "Framework" is enabled (never here).
package com.evrerio.framework;

import lombok.Getter;

import org.bukkit.plugin.java.JavaPlugin;

public class BasePlugin extends JavaPlugin {

    @Getter private static BasePlugin plugin;
    @Getter private final GlobalMessager globalMessager = new GlobalMessager();

    @Override
    public void onEnable() {
        plugin = this;
    }

    public static class GlobalMessager {

        public String getId() {
            return "stand-in";
        }
    }
}
