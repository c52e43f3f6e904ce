/*
 * Schedules an inventory sync for a grouped player after an inventory click, drag, close or craft.
 * Click and drag first require the sync.on-click setting, which counts as true when unset; close
 * and craft ignore that setting. All four then run the same chain: the clicker must be a Player,
 * lack the bypass permission, belong to a group by name and not be sync-locked before the sync
 * manager is asked to schedule a sync.
 */
package dev.pawan.sharedinventorylink.listeners;

import dev.pawan.sharedinventorylink.SharedInventoryLink;
import dev.pawan.sharedinventorylink.managers.GroupManager;
import dev.pawan.sharedinventorylink.managers.SyncManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Listens for inventory click/drag/close/craft events as a safety-net sync trigger.
 * Click and drag are controlled by sync.on-click config option.
 */
public class InventoryClickListener implements Listener {

    private final SharedInventoryLink plugin;
    private final GroupManager groupManager;
    private final SyncManager syncManager;

    public InventoryClickListener(SharedInventoryLink plugin) {
        this.plugin = plugin;
        this.groupManager = plugin.getGroupManager();
        this.syncManager = plugin.getSyncManager();
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!plugin.getConfig().getBoolean("sync.on-click", true)) return;
        // getWhoClicked returns a HumanEntity; the pattern match both filters to players and binds
        // the variable the remaining checks use.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (player.hasPermission("sharedinventorylink.bypass")) return;
        if (!groupManager.isInGroup(player.getName())) return;
        if (syncManager.isSyncLocked(player.getUniqueId())) return;
        syncManager.scheduleSync(player);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!plugin.getConfig().getBoolean("sync.on-click", true)) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (player.hasPermission("sharedinventorylink.bypass")) return;
        if (!groupManager.isInGroup(player.getName())) return;
        if (syncManager.isSyncLocked(player.getUniqueId())) return;
        syncManager.scheduleSync(player);
    }

    /**
     * InventoryCloseEvent is not cancellable, so ignoreCancelled has no effect and this handler
     * runs for every close.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        if (player.hasPermission("sharedinventorylink.bypass")) return;
        if (!groupManager.isInGroup(player.getName())) return;
        if (syncManager.isSyncLocked(player.getUniqueId())) return;
        syncManager.scheduleSync(player);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCraftItem(CraftItemEvent event) {
        // Unlike click and drag, crafting is not gated by sync.on-click, so it schedules a sync
        // even when that option is false.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (player.hasPermission("sharedinventorylink.bypass")) return;
        if (!groupManager.isInGroup(player.getName())) return;
        if (syncManager.isSyncLocked(player.getUniqueId())) return;
        syncManager.scheduleSync(player);
    }
}
