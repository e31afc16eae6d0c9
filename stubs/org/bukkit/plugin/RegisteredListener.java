// Stand-in for Bukkit's RegisteredListener: one @EventHandler method (Bukkit's takes an EventExecutor instead).
package org.bukkit.plugin;

import java.lang.reflect.Method;

import lombok.Getter;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class RegisteredListener {

    @Getter private final Listener listener;
    private final Method method;
    @Getter private final EventPriority priority;
    @Getter private final Plugin plugin;
    private final boolean ignoreCancelled;

    public RegisteredListener(Listener listener, Method method, EventPriority priority, Plugin plugin, boolean ignoreCancelled) {
        this.listener = listener;
        this.method = method;
        this.priority = priority;
        this.plugin = plugin;
        this.ignoreCancelled = ignoreCancelled;
        method.setAccessible(true);
    }

    /**
     * Throws ReflectiveOperationException, where Bukkit's throws EventException; a handler's own
     * exception arrives wrapped in InvocationTargetException.
     */
    public void callEvent(Event event) throws ReflectiveOperationException {
        if (!(ignoreCancelled && event instanceof Cancellable cancellable && cancellable.isCancelled())) {
            method.invoke(listener, event);
        }
    }
}
