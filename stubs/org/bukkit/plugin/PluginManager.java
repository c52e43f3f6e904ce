// Stand-in for the Bukkit server API, not the real one: only what the plugin and its start call.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private record Handler(Listener listener, Method method, EventHandler info) {}

    private final Set<String>   enabled  = new HashSet<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void enablePlugin(Plugin plugin) {
        if (enabled.add(plugin.getName())) plugin.onEnable();
    }

    public void disablePlugin(Plugin plugin) {
        if (enabled.remove(plugin.getName())) plugin.onDisable();
    }

    public boolean isPluginEnabled(String name) { return enabled.contains(name); }

    /** Registers every public method of the listener marked with @EventHandler, by priority. */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null) handlers.add(new Handler(listener, method, info));
        }
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    /**
     * Hands the event to each handler that takes its type, lowest priority first; a handler
     * with ignoreCancelled is skipped once the event is cancelled.
     */
    public void callEvent(Event event) {
        for (Handler h : handlers) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
            }
        }
    }
}
