/*
 * Schedules an inventory sync after a grouped player picks up an item, unless sync.on-pickup is
 * false; a missing key counts as true.
 */
package dev.pawan.sharedinventorylink.listeners;

import dev.pawan.sharedinventorylink.SharedInventoryLink;
import dev.pawan.sharedinventorylink.managers.GroupManager;
import dev.pawan.sharedinventorylink.managers.SyncManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;

/**
 * Listens for item pickups.  Controlled by sync.on-pickup config option.
 */
public class ItemPickupListener implements Listener {

    private final SharedInventoryLink plugin;
    private final GroupManager groupManager;
    private final SyncManager syncManager;

    public ItemPickupListener(SharedInventoryLink plugin) {
        this.plugin = plugin;
        this.groupManager = plugin.getGroupManager();
        this.syncManager = plugin.getSyncManager();
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemPickup(EntityPickupItemEvent event) {
        if (!plugin.getConfig().getBoolean("sync.on-pickup", true)) return;
        // EntityPickupItemEvent also fires for mobs that collect items; the pattern match keeps
        // only players.
        if (!(event.getEntity() instanceof Player player)) return;
        if (player.hasPermission("sharedinventorylink.bypass")) return;
        if (!groupManager.isInGroup(player.getName())) return;
        if (syncManager.isSyncLocked(player.getUniqueId())) return;

        // Reached only after the bypass, group and lock checks pass and no other listener
        // cancelled the pickup.
        syncManager.scheduleSync(player);
    }
}
