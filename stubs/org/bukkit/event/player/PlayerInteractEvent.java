// Stand-in for the Bukkit server API, not the real one: only what the plugin and its start call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {

    private final ItemStack item;

    public PlayerInteractEvent(Player player, ItemStack item) {
        super(player);
        this.item = item;
    }

    /** The item in the hand, or null for an empty hand. */
    public ItemStack getItem() { return item; }
}
