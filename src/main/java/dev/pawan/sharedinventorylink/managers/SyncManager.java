package dev.pawan.sharedinventorylink.managers;

import dev.pawan.sharedinventorylink.SharedInventoryLink;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Sync flow:
 *
 *  Player A changes inventory
 *      → scheduleSync() fires after the configured delay
 *      → reads A's live inventory
 *      → saves to DB  (group row)
 *      → reads that row back out
 *      → applies it to every other online group member
 *
 *  Player B joins
 *      → loadFromDbToPlayer() replaces B's inventory with the saved DB version
 *
 *  Death-locked players are excluded from sync in both directions.
 */
public class SyncManager {

    private final SharedInventoryLink plugin;
    private final GroupManager        groupManager;
    private final DatabaseManager     db;

    // Players currently receiving an applied inventory (skip outgoing sync)
    private final Set<UUID> syncLocked  = Collections.newSetFromMap(new ConcurrentHashMap<>());
    // Players with a death in progress (skip sync in/out)
    private final Set<UUID> deathLocked = Collections.newSetFromMap(new ConcurrentHashMap<>());

    // Pending delay-tasks (prevent runaway task spam)
    private final Set<UUID> pendingSyncs = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public SyncManager(SharedInventoryLink plugin, DatabaseManager db) {
        this.plugin       = plugin;
        this.groupManager = plugin.getGroupManager();
        this.db           = db;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Public API
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Call after any inventory-changing event.
     * Reads source player's live inventory → saves to DB → pushes to group members.
     */
    public void scheduleSync(Player source) {
        if (source == null || !source.isOnline()) return;
        // Without this check, inventory events fired while a synced inventory is being applied
        // would send it back to the group in a loop.
        if (syncLocked.contains(source.getUniqueId())) return;   // currently applying
        if (deathLocked.contains(source.getUniqueId())) return;
        if (pendingSyncs.contains(source.getUniqueId())) return;  // already queued

        // At most one delayed sync is queued per player. Changes made during the delay are still
        // included because the task reads the live inventory when it runs.
        pendingSyncs.add(source.getUniqueId());

        // Delay is in server ticks, default 1.
        int delay = plugin.getConfig().getInt("sync.sync-delay-ticks", 1);

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            pendingSyncs.remove(source.getUniqueId());
            if (!source.isOnline()) return;
            // Rechecked because a death may start during the delay.
            if (deathLocked.contains(source.getUniqueId())) return;

            String groupName = groupManager.getGroupName(source.getName());
            if (groupName == null) return;

            // 1. Save source player's CURRENT state to DB, then
            // 2. read back from DB and apply to all other group members once the save is done
            savePlayerToDb(source, groupName, () -> pushDbToGroupMembers(groupName, source));
        }, delay);
    }

    /**
     * Loads the saved group inventory from DB and applies it to the player.
     * If the group has no saved data yet, the player's inventory becomes the group save.
     */
    public void loadFromDbToPlayer(Player player) {
        String groupName = groupManager.getGroupName(player.getName());
        if (groupName == null) return;

        DatabaseManager.GroupInventoryData data = db.loadGroup(groupName);
        // A failed load leaves both the player and the group's save as they are.
        if (data == null) return;

        // Null contents means no saved row. Instead of clearing the joining player, their
        // inventory becomes the group's saved state.
        if (data.contents == null) {
            // Brand-new group — save their current inventory as the group save
            savePlayerToDb(player, groupName, () -> {});
            plugin.getLogger().info("[SyncManager] New group '" + groupName + "' — initialised from "
                    + player.getName() + "'s inventory.");
            return;
        }

        applyToPlayer(player, data.contents, data.armor, data.offHand);
        plugin.getLogger().info("[SyncManager] Loaded DB inventory into '"
                + player.getName() + "' (group: " + groupName + ").");
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Death-lock controls
    // ─────────────────────────────────────────────────────────────────────────

    public void setDeathLocked(UUID uuid, boolean locked) {
        // Once locked, a player is skipped in both directions until a call with false removes the
        // lock.
        if (locked) deathLocked.add(uuid);
        else deathLocked.remove(uuid);
    }

    public boolean isSyncLocked(UUID uuid)  { return syncLocked.contains(uuid); }
    public boolean isDeathLocked(UUID uuid) { return deathLocked.contains(uuid); }

    /** Clears all locks and pending state. */
    public void shutdown() {
        syncLocked.clear();
        pendingSyncs.clear();
        deathLocked.clear();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Internal helpers
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Reads the player's CURRENT live inventory and persists it to the DB row
     * for their group.  Runs DB writes asynchronously, then runs {@code then} on the same task.
     */
    private void savePlayerToDb(Player player, String groupName, Runnable then) {
        // The inventory is read here on the calling thread; the async task only receives these
        // values.
        ItemStack[] contents = player.getInventory().getContents();
        ItemStack[] armor    = player.getInventory().getArmorContents();
        ItemStack   offHand  = player.getInventory().getItemInOffHand();

        // Async DB write — doesn't block the main thread
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            db.saveGroup(groupName, contents, armor, offHand);
            then.run();
        });
    }

    /**
     * Reads the group's saved data from DB and applies it to every online
     * member of the group except the source player.
     */
    private void pushDbToGroupMembers(String groupName, Player source) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // 1. Fetch saved data from DB
            DatabaseManager.GroupInventoryData data = db.loadGroup(groupName);
            // Nothing is pushed when there is no saved data or the load failed.
            if (data == null || data.contents == null) return;

            // 2. Apply to every group member on the main thread
            Bukkit.getScheduler().runTask(plugin, () -> {
                Set<String> members = groupManager.getGroupMembers(source.getName());

                for (String memberName : members) {
                    Player target = Bukkit.getPlayerExact(memberName);
                    if (target == null || !target.isOnline())              continue;
                    if (target.getUniqueId().equals(source.getUniqueId())) continue;  // skip source
                    if (deathLocked.contains(target.getUniqueId()))        continue;

                    applyToPlayer(target, data.contents, data.armor, data.offHand);
                }
            });
        });
    }

    /**
     * Replaces a player's inventory/armor/offhand with DB-sourced data.
     * Wraps in syncLocked to prevent event-triggered feedback loops.
     */
    private void applyToPlayer(Player target,
                               ItemStack[] contents,
                               ItemStack[] armor,
                               ItemStack   offHand) {
        UUID uid = target.getUniqueId();
        syncLocked.add(uid);
        try {
            PlayerInventory inv = target.getInventory();

            boolean syncMain  = plugin.getConfig().getBoolean("sync.main-inventory", true);
            boolean syncArmor = plugin.getConfig().getBoolean("sync.armor",          true);
            boolean syncOff   = plugin.getConfig().getBoolean("sync.off-hand",       true);

            if (syncMain  && contents != null) inv.setContents(clone(contents));
            if (syncArmor && armor    != null) inv.setArmorContents(clone(armor));
            // Off-hand is set even when null, which clears the target's off-hand. Null contents or
            // armor leave those slots untouched.
            if (syncOff)                        inv.setItemInOffHand(cloneItem(offHand));

            target.updateInventory();
        } finally {
            // Always release lock one tick later — even on exception — to prevent permanent freeze
            Bukkit.getScheduler().runTaskLater(plugin, () -> syncLocked.remove(uid), 1L);
        }
    }

    private ItemStack[] clone(ItemStack[] arr) {
        if (arr == null) return new ItemStack[0];
        ItemStack[] r = new ItemStack[arr.length];
        // One loaded array is applied to several members, so each player gets its own clones
        // instead of shared ItemStack instances.
        for (int i = 0; i < arr.length; i++) r[i] = cloneItem(arr[i]);
        return r;
    }

    private ItemStack cloneItem(ItemStack item) {
        return item == null ? null : item.clone();
    }
}
