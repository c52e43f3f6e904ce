/*
 * Schedules an inventory sync after a grouped player eats or drinks an item, unless
 * sync.on-consume is false; a missing key counts as true.
 */
package dev.pawan.sharedinventorylink.listeners;

import dev.pawan.sharedinventorylink.SharedInventoryLink;
import dev.pawan.sharedinventorylink.managers.GroupManager;
import dev.pawan.sharedinventorylink.managers.SyncManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemConsumeEvent;

/**
 * Listens for item consumption (eating, drinking potions).
 * Controlled by sync.on-consume config option.
 */
public class ItemConsumeListener implements Listener {

    private final SharedInventoryLink plugin;
    private final GroupManager groupManager;
    private final SyncManager syncManager;

    public ItemConsumeListener(SharedInventoryLink plugin) {
        this.plugin = plugin;
        this.groupManager = plugin.getGroupManager();
        this.syncManager = plugin.getSyncManager();
    }

    /**
     * MONITOR with ignoreCancelled means only consumptions that no other listener cancelled reach
     * here, after all other priorities have run.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onItemConsume(PlayerItemConsumeEvent event) {
        if (!plugin.getConfig().getBoolean("sync.on-consume", true)) return;

        Player player = event.getPlayer();
        // Bypass holders, players outside a group by name and sync-locked players return before
        // the sync manager is called.
        if (player.hasPermission("sharedinventorylink.bypass")) return;
        if (!groupManager.isInGroup(player.getName())) return;
        if (syncManager.isSyncLocked(player.getUniqueId())) return;

        syncManager.scheduleSync(player);
    }
}
