package dev.pawan.sharedinventorylink.listeners;

import dev.pawan.sharedinventorylink.SharedInventoryLink;
import dev.pawan.sharedinventorylink.managers.GroupManager;
import dev.pawan.sharedinventorylink.managers.SyncManager;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

/**
 * Listens for armour slot changes via PlayerInteractEvent and PlayerSwapHandItemsEvent.
 * Controlled by sync.armor and sync.off-hand config options.
 */
public class ArmorChangeListener implements Listener {

    private final SharedInventoryLink plugin;
    private final GroupManager groupManager;
    private final SyncManager syncManager;

    public ArmorChangeListener(SharedInventoryLink plugin) {
        this.plugin = plugin;
        this.groupManager = plugin.getGroupManager();
        this.syncManager = plugin.getSyncManager();
    }

    /**
     * MONITOR runs after every other priority. A click at the air reads as cancelled because no
     * block is used, so the item use is checked instead: only interactions whose item use went
     * ahead schedule a sync.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (event.useItemInHand() == Event.Result.DENY) return;
        // A missing sync.armor key counts as enabled.
        if (!plugin.getConfig().getBoolean("sync.armor", true)) return;

        Player player = event.getPlayer();
        if (player.hasPermission("sharedinventorylink.bypass")) return;
        if (!groupManager.isInGroup(player.getName())) return;
        if (syncManager.isSyncLocked(player.getUniqueId())) return;

        // Empty-hand interactions carry no item and stop here.
        if (event.getItem() == null) return;
        String type = event.getItem().getType().name();

        if (isArmorType(type)) {
            syncManager.scheduleSync(player);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        if (!plugin.getConfig().getBoolean("sync.off-hand", true)) return;

        Player player = event.getPlayer();
        if (player.hasPermission("sharedinventorylink.bypass")) return;
        if (!groupManager.isInGroup(player.getName())) return;
        if (syncManager.isSyncLocked(player.getUniqueId())) return;

        syncManager.scheduleSync(player);
    }

    /**
     * Matches substrings of the material name, so DIAMOND_HELMET and CHAINMAIL_BOOTS both count,
     * as does any material whose name contains one of these words.
     */
    private boolean isArmorType(String typeName) {
        return typeName.contains("HELMET")
                || typeName.contains("CHESTPLATE")
                || typeName.contains("LEGGINGS")
                || typeName.contains("BOOTS")
                || typeName.contains("ELYTRA");
    }
}
