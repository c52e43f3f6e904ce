package dev.pawan.sharedinventorylink.listeners;

import dev.pawan.sharedinventorylink.SharedInventoryLink;
import dev.pawan.sharedinventorylink.managers.GroupManager;
import dev.pawan.sharedinventorylink.managers.SyncManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;

/**
 * Listens for item drops.  Dropped items are NOT synced — the player's resulting
 * inventory state is synced.  Controlled by sync.on-drop config option.
 */
public class ItemDropListener implements Listener {

    private final SharedInventoryLink plugin;
    private final GroupManager groupManager;
    private final SyncManager syncManager;

    public ItemDropListener(SharedInventoryLink plugin) {
        this.plugin = plugin;
        this.groupManager = plugin.getGroupManager();
        this.syncManager = plugin.getSyncManager();
    }

    /**
     * A cancelled drop leaves the item in the inventory, and ignoreCancelled means it schedules
     * nothing.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemDrop(PlayerDropItemEvent event) {
        // A missing sync.on-drop key counts as enabled.
        if (!plugin.getConfig().getBoolean("sync.on-drop", true)) return;

        Player player = event.getPlayer();
        // Bypass permission holders never schedule a sync from drops, even when grouped.
        if (player.hasPermission("sharedinventorylink.bypass")) return;
        if (!groupManager.isInGroup(player.getName())) return;
        if (syncManager.isSyncLocked(player.getUniqueId())) return;

        // Schedule a sync of the player's post-drop inventory state
        syncManager.scheduleSync(player);
    }
}
