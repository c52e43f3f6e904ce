// Stand-in for the Bukkit server API, not the real one: only what the plugin and its start call.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;

public class CraftItemEvent extends InventoryClickEvent {

    public CraftItemEvent(HumanEntity who) { super(who); }
}
