package dev.pawan.sharedinventorylink.listeners;

import dev.pawan.sharedinventorylink.SharedInventoryLink;
import dev.pawan.sharedinventorylink.managers.GroupManager;
import dev.pawan.sharedinventorylink.managers.SyncManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Handles player deaths in two ways:
 *
 * 1. Grouped players dying → clear drops immediately, freeze DB writes,
 *    restore inventory from database after respawn.
 * 2. Non-grouped players → vanilla behaviour.
 */
public class PlayerDeathListener implements Listener {

    private final SharedInventoryLink plugin;
    private final GroupManager groupManager;
    private final SyncManager syncManager;

    // Inventory snapshots taken at death, discarded on respawn
    private final Map<UUID, ItemStack[]> deathInventorySnapshot = new ConcurrentHashMap<>();
    private final Map<UUID, ItemStack[]> deathArmorSnapshot = new ConcurrentHashMap<>();
    private final Map<UUID, ItemStack> deathOffHandSnapshot = new ConcurrentHashMap<>();

    public PlayerDeathListener(SharedInventoryLink plugin) {
        this.plugin = plugin;
        this.groupManager = plugin.getGroupManager();
        this.syncManager = plugin.getSyncManager();
    }

    /**
     * Runs at HIGHEST so that later MONITOR listeners see the emptied drop list and zero
     * experience.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();

        // Ungrouped players keep their normal drops and experience.
        if (!groupManager.isInGroup(player.getName())) {
            return; // Not in group — vanilla behaviour
        }

        // Clear all drops for grouped players
        event.getDrops().clear();
        event.setDroppedExp(0);

        // Freeze sync writes while dead
        syncManager.setDeathLocked(player.getUniqueId(), true);

        // Snapshot current inventory
        ItemStack[] contents = player.getInventory().getContents();
        ItemStack[] armor = player.getInventory().getArmorContents();
        ItemStack offHand = player.getInventory().getItemInOffHand();

        // Copies are stored so that later changes to the live inventory do not alter the snapshot.
        // Each entry is held until the respawn removes it.
        deathInventorySnapshot.put(player.getUniqueId(), cloneArray(contents));
        deathArmorSnapshot.put(player.getUniqueId(), cloneArray(armor));
        deathOffHandSnapshot.put(player.getUniqueId(),
                offHand != null ? offHand.clone() : null);

        plugin.getLogger().info("[DeathListener] Cleared drops for grouped player '"
                + player.getName() + "'. Inventory snapshot saved for respawn.");
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();

        UUID uid = player.getUniqueId();

        // Unlock DB writes
        syncManager.setDeathLocked(uid, false);

        // Clear snapshots
        deathInventorySnapshot.remove(uid);
        deathArmorSnapshot.remove(uid);
        deathOffHandSnapshot.remove(uid);

        // The restore uses group membership at respawn time, not at death.
        if (!groupManager.isInGroup(player.getName())) return;

        // Restore inventory from database after 1 tick (so the respawn finishes)
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The player may disconnect during that tick, so an offline player is skipped.
            if (!player.isOnline()) return;
            syncManager.loadFromDbToPlayer(player);
            plugin.getLogger().info("[DeathListener] Restored DB inventory to '"
                    + player.getName() + "' after respawn.");
        }, 1L);
    }

    /**
     * Null input gives an empty array rather than null. Null slots stay null and every item is
     * cloned, so a 4-slot armour array with no helmet gives 4 entries, one of them null.
     */
    private ItemStack[] cloneArray(ItemStack[] arr) {
        if (arr == null) return new ItemStack[0];
        ItemStack[] result = new ItemStack[arr.length];
        for (int i = 0; i < arr.length; i++) {
            result[i] = arr[i] != null ? arr[i].clone() : null;
        }
        return result;
    }
}
