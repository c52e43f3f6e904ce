/*
 * Schedules an inventory sync after a grouped player places or breaks a block, shoots a bow, fills
 * or empties a bucket, or catches a fish. Each handler passes its player to the shared sync
 * helper, which runs the same checks before calling the sync manager. MONITOR priority with
 * ignoreCancelled means these handlers see only events no other listener cancelled, after every
 * other priority has run.
 */
package dev.pawan.sharedinventorylink.listeners;

import dev.pawan.sharedinventorylink.SharedInventoryLink;
import dev.pawan.sharedinventorylink.managers.GroupManager;
import dev.pawan.sharedinventorylink.managers.SyncManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerFishEvent;

/**
 * Catch-all listener for: block place/break, bow shoot, bucket use, fishing.
 * Provides a generic safety-net sync scheduler for events not covered elsewhere.
 */
public class BlockInteractListener implements Listener {

    /**
     * The managers are read once in the constructor, so the plugin must already have created them
     * when this listener is built.
     */
    private final SharedInventoryLink plugin;
    private final GroupManager groupManager;
    private final SyncManager syncManager;

    public BlockInteractListener(SharedInventoryLink plugin) {
        this.plugin = plugin;
        this.groupManager = plugin.getGroupManager();
        this.syncManager = plugin.getSyncManager();
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        sync(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        sync(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBowShoot(EntityShootBowEvent event) {
        // The shooter can be any entity, such as a skeleton; the pattern match leaves only
        // players.
        if (event.getEntity() instanceof Player player) sync(player);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBucketEmpty(PlayerBucketEmptyEvent event) {
        sync(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBucketFill(PlayerBucketFillEvent event) {
        sync(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFish(PlayerFishEvent event) {
        // Only the CAUGHT_FISH state schedules a sync; casting, bites, failed attempts and caught
        // entities are ignored.
        if (event.getState() == PlayerFishEvent.State.CAUGHT_FISH) {
            sync(event.getPlayer());
        }
    }

    /**
     * Players with the bypass permission, players not in a group (looked up by name) and players
     * whose UUID is sync-locked get no sync; only a player passing all three checks is scheduled.
     */
    private void sync(Player player) {
        if (player == null) return;
        if (player.hasPermission("sharedinventorylink.bypass")) return;
        if (!groupManager.isInGroup(player.getName())) return;
        if (syncManager.isSyncLocked(player.getUniqueId())) return;
        syncManager.scheduleSync(player);
    }
}
