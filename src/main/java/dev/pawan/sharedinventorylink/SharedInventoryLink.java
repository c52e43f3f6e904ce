/*
 * Entry point of the plugin. On enable it writes the default config if there is none, loads the
 * groups and opens the database. Only when the connection succeeds does it build the sync manager,
 * register its own join handler and seven listeners, and add placeholders if PlaceholderAPI is
 * enabled. On disable it shuts the sync manager down before disconnecting the database. Listeners
 * reach the shared managers through the accessors at the end.
 */
package dev.pawan.sharedinventorylink;

import dev.pawan.sharedinventorylink.listeners.ArmorChangeListener;
import dev.pawan.sharedinventorylink.listeners.BlockInteractListener;
import dev.pawan.sharedinventorylink.listeners.InventoryClickListener;
import dev.pawan.sharedinventorylink.listeners.ItemConsumeListener;
import dev.pawan.sharedinventorylink.listeners.ItemDropListener;
import dev.pawan.sharedinventorylink.listeners.ItemPickupListener;
import dev.pawan.sharedinventorylink.listeners.PlayerDeathListener;
import dev.pawan.sharedinventorylink.managers.DatabaseManager;
import dev.pawan.sharedinventorylink.managers.GroupManager;
import dev.pawan.sharedinventorylink.managers.SyncManager;
import dev.pawan.sharedinventorylink.placeholders.SharedInventoryExpansion;

import java.sql.SQLException;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Also registered as a listener itself, so that onJoin receives join events.
 */
public class SharedInventoryLink extends JavaPlugin implements Listener {

    private GroupManager    groupManager;
    private DatabaseManager db;
    private SyncManager     syncManager;

    // ─────────────────────────────────────────────────────────────────────────
    // Lifecycle
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public void onEnable() {
        saveDefaultConfig();

        groupManager = new GroupManager(this);
        groupManager.loadGroups();

        db = new DatabaseManager(this);
        // A failed connect disables the plugin and returns before syncManager and any listener
        // exist, which is why onDisable checks both fields for null.
        try {
            db.connect();
        } catch (SQLException e) {
            getLogger().severe("[DB] Could not open the database: " + e.getMessage());
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        // SyncManager reads getGroupManager() in its constructor, so the groups come first.
        syncManager = new SyncManager(this, db);

        PluginManager pm = Bukkit.getPluginManager();
        // Registers this object, so the join handler below is active only once syncManager is set.
        pm.registerEvents(this, this);
        pm.registerEvents(new InventoryClickListener(this), this);
        pm.registerEvents(new ItemPickupListener(this), this);
        pm.registerEvents(new ItemDropListener(this), this);
        pm.registerEvents(new ItemConsumeListener(this), this);
        pm.registerEvents(new ArmorChangeListener(this), this);
        pm.registerEvents(new BlockInteractListener(this), this);
        pm.registerEvents(new PlayerDeathListener(this), this);

        if (pm.isPluginEnabled("PlaceholderAPI")) {
            new SharedInventoryExpansion(this).register();
            getLogger().info("PlaceholderAPI found, placeholders registered.");
        }
    }

    @Override
    public void onDisable() {
        // The sync manager is shut down first, while db is still connected.
        if (syncManager != null) syncManager.shutdown();
        if (db != null) db.disconnect();
    }

    /** A joining group member gets the group's saved inventory. */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Only registered after syncManager was built, so it is never null here.
        syncManager.loadFromDbToPlayer(event.getPlayer());
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Accessors
    // ─────────────────────────────────────────────────────────────────────────

    public GroupManager getGroupManager() { return groupManager; }
    /**
     * Null when the database failed to open during onEnable.
     */
    public SyncManager  getSyncManager()  { return syncManager; }
}
