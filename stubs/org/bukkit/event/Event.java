// Stand-in for the Bukkit server API, not the real one: only what the plugin and its start call.
package org.bukkit.event;

/** Base of all events; the cancelled flag is used by the events that implement Cancellable. */
public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled()                 { return cancelled; }
    public void setCancelled(boolean cancelled)  { this.cancelled = cancelled; }
}
