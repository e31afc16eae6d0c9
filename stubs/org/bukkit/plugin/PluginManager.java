// Stand-in for Bukkit's PluginManager: plugins and their event handlers.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    boolean isPluginEnabled(String name);

    /**
     * Runs the handlers on the calling thread. A synchronous event may only be called on the
     * server thread, an asynchronous one only off it (IllegalStateException otherwise).
     */
    void callEvent(Event event);

    void registerEvents(Listener listener, Plugin plugin);

    void disablePlugin(Plugin plugin);
}
