// Stand-in for Bukkit's HandlerList: the handlers registered for one event class.
package org.bukkit.event;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
     * Adds after the handlers of the same or a lower priority (the sort is stable).
     */
    public synchronized void register(RegisteredListener listener) {
        // A duplicate is added again here; Bukkit throws IllegalStateException.
        handlers.add(listener);
        handlers.sort(Comparator.comparing(RegisteredListener::getPriority));
    }

    public RegisteredListener[] getRegisteredListeners() {
        return handlers.toArray(new RegisteredListener[0]);
    }

    public static void unregisterAll(Listener listener) {
        for (HandlerList list : ALL_LISTS) {
            list.handlers.removeIf(registered -> registered.getListener() == listener);
        }
    }
}
