// Stand-in for the Bukkit server API, not the real one: only what the plugin and its start call.
package org.bukkit.event;

/** Base of all events; the cancelled flag is used by the events that implement Cancellable. */
public abstract class Event {

    /** Whether a part of an event, such as the use of the item in hand, goes ahead. */
    public enum Result { DENY, DEFAULT }

    private boolean cancelled;

    public boolean isCancelled()                 { return cancelled; }
    public void setCancelled(boolean cancelled)  { this.cancelled = cancelled; }
}
