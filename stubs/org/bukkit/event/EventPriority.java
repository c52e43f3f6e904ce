// Stand-in for the Bukkit server API, not the real one: only what the plugin and its start call.
package org.bukkit.event;

/** In the order the handlers are called. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
