// Stand-in for the Bukkit API (org.bukkit.event.HandlerList): the handlers registered for one event class.
package org.bukkit.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {

    private static final List<HandlerList> ALL_LISTS = new CopyOnWriteArrayList<>();

    /**
     * Kept in priority order; events are called from packet threads while handlers register.
     */
    private final List<RegisteredListener> handlers = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL_LISTS.add(this);
    }

    /**
     * Adds after the handlers of the same or a lower priority.
     */
    public synchronized void register(RegisteredListener listener) {
        int index = 0;
        while (index < handlers.size() && handlers.get(index).getPriority().compareTo(listener.getPriority()) <= 0) {
            index++;
        }
        handlers.add(index, listener);
    }

    public RegisteredListener[] getRegisteredListeners() {
        return handlers.toArray(new RegisteredListener[0]);
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList list : ALL_LISTS) {
            list.handlers.removeIf(registered -> registered.getListener() == listener);
        }
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : ALL_LISTS) {
            list.handlers.removeIf(registered -> registered.getPlugin() == plugin);
        }
    }
}
