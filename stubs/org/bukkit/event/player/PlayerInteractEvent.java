// Stand-in for the Bukkit server API, not the real one: only what the plugin and its start call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {

    private final ItemStack item;
    private Result          useItemInHand = Result.DEFAULT;

    /** A click at the air: no block is used, so the event reads as cancelled, yet the item is used. */
    public PlayerInteractEvent(Player player, ItemStack item) {
        super(player);
        this.item = item;
        super.setCancelled(true);
    }

    public Result useItemInHand() { return useItemInHand; }

    /** Cancelling denies the item use too; uncancelling lets it go ahead. */
    @Override
    public void setCancelled(boolean cancelled) {
        super.setCancelled(cancelled);
        useItemInHand = cancelled ? Result.DENY : Result.DEFAULT;
    }

    /** The item in the hand, or null for an empty hand. */
    public ItemStack getItem() { return item; }
}
