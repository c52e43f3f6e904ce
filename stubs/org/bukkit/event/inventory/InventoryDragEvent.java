// Stand-in for the Bukkit server API, not the real one: only what the plugin and its start call.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class InventoryDragEvent extends Event implements Cancellable {

    private final HumanEntity who;

    public InventoryDragEvent(HumanEntity who) { this.who = who; }

    public HumanEntity getWhoClicked() { return who; }
}
