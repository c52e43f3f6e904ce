/*
 * Persists one row per group in a SQLite file in the plugin's data folder. Each row holds the main
 * contents, armor and off-hand as Base64 text, written by serializeItems and read back by
 * deserializeItems. connect must run first: it opens the single shared connection, switches to WAL
 * journaling and creates the table, and loadGroup and saveGroup then reuse that connection until
 * disconnect closes it. loadGroup tells a missing row (a holder with null fields) apart from a
 * failed query (null). The off-hand item is stored as a one-element array so that all three
 * columns go through the same serializer.
 */
package dev.pawan.sharedinventorylink.managers;

import dev.pawan.sharedinventorylink.SharedInventoryLink;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;
import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

/**
 * SQLite-backed persistence for group inventories.
 *
 * Serialization strategy: each ItemStack array is written through Bukkit's
 * object stream, encoded as a Base64 string and stored as a TEXT column in SQLite.
 */
public class DatabaseManager {

    private final SharedInventoryLink plugin;
    private final Logger log;
    /**
     * Set only by connect; loadGroup and saveGroup dereference it directly, so calling them before
     * connect throws a NullPointerException.
     */
    private Connection connection;

    private static final String TABLE = "group_inventories";

    public DatabaseManager(SharedInventoryLink plugin) {
        this.plugin = plugin;
        this.log = plugin.getLogger();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Connection lifecycle
    // ─────────────────────────────────────────────────────────────────────────

    public void connect() throws SQLException {
        File dataFolder = plugin.getDataFolder();
        // The folder must exist before SQLite can create the database file inside it.
        if (!dataFolder.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dataFolder.mkdirs();
        }

        File dbFile = new File(dataFolder, "inventories.db");
        String url  = "jdbc:sqlite:" + dbFile.getAbsolutePath();

        // SQLite creates the file on first open, so a fresh install starts with an empty database.
        connection = DriverManager.getConnection(url);

        // WAL mode = faster writes, readers don't block writers
        try (Statement st = connection.createStatement()) {
            st.execute("PRAGMA journal_mode=WAL;");
            // In WAL mode, NORMAL syncs to disk less often than FULL, which trades a little
            // durability on power loss for write speed.
            st.execute("PRAGMA synchronous=NORMAL;");
        }

        createTable();
        log.info("[DB] Connected to SQLite: " + dbFile.getName());
    }

    public void disconnect() {
        try {
            // The null check covers disconnect being called when connect never ran or failed
            // before assigning the connection.
            if (connection != null && !connection.isClosed()) {
                connection.close();
                log.info("[DB] SQLite connection closed.");
            }
        } catch (SQLException e) {
            log.warning("[DB] Error closing connection: " + e.getMessage());
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Schema
    // ─────────────────────────────────────────────────────────────────────────

    private void createTable() throws SQLException {
        // group_name is the primary key, so each group has at most one row; saveGroup's ON
        // CONFLICT clause depends on that constraint.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
                "  group_name  TEXT PRIMARY KEY," +
                "  contents    TEXT," +   // Base64 serialized ItemStack[]
                "  armor       TEXT," +   // Base64 serialized ItemStack[]
                "  off_hand    TEXT," +   // Base64 serialized ItemStack (single)
                "  updated_at  INTEGER" + // epoch millis
                ");";
        try (Statement st = connection.createStatement()) {
            st.execute(sql);
        }
        log.info("[DB] Table '" + TABLE + "' ready.");
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Public API
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Loads the saved inventory for a group.
     * Returns data with all fields null if no row exists (brand-new group), and null if the
     * query fails.
     */
    public GroupInventoryData loadGroup(String groupName) {
        String sql = "SELECT contents, armor, off_hand FROM " + TABLE + " WHERE group_name = ?;";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, groupName);
            // The ResultSet is not closed separately; closing the PreparedStatement at the end of
            // the try closes it too.
            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                ItemStack[] contents = deserializeItems(rs.getString("contents"));
                ItemStack[] armor    = deserializeItems(rs.getString("armor"));
                ItemStack[] offHand  = deserializeItems(rs.getString("off_hand"));
                // The off-hand column holds a one-element array; an empty or null array, or a null
                // element, all give a null off-hand item.
                ItemStack   off      = (offHand != null && offHand.length > 0) ? offHand[0] : null;
                return new GroupInventoryData(contents, armor, off);
            }
        } catch (SQLException e) {
            log.severe("[DB] Failed to load group '" + groupName + "': " + e.getMessage());
            // Returning null here, rather than the empty holder below, lets callers skip work on a
            // failed query instead of treating the group as new.
            return null;
        }
        // Reached when no row exists; callers see null contents and treat the group as new.
        return new GroupInventoryData(null, null, null); // empty = new group
    }

    /**
     * Saves (or overwrites) the inventory data for a group.
     */
    public void saveGroup(String groupName,
                          ItemStack[] contents,
                          ItemStack[] armor,
                          ItemStack offHand) {
        // This is an upsert: the first save for "red" inserts a row, and later saves for "red"
        // replace all three columns and the timestamp in that same row.
        String sql = "INSERT INTO " + TABLE + " (group_name, contents, armor, off_hand, updated_at) VALUES (?, ?, ?, ?, ?) " +
                "ON CONFLICT(group_name) DO UPDATE SET " +
                "  contents   = excluded.contents, " +
                "  armor      = excluded.armor, " +
                "  off_hand   = excluded.off_hand, " +
                "  updated_at = excluded.updated_at;";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, groupName);
            ps.setString(2, serializeItems(contents));
            ps.setString(3, serializeItems(armor));
            // A null off-hand is still written as a one-element array holding null, so the column
            // is never SQL NULL after a save.
            ps.setString(4, serializeItems(offHand != null ? new ItemStack[]{offHand} : new ItemStack[]{null}));
            ps.setLong(5, System.currentTimeMillis());
            ps.executeUpdate();
        } catch (SQLException e) {
            log.severe("[DB] Failed to save group '" + groupName + "': " + e.getMessage());
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Serialization helpers
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Serializes an ItemStack array to a Base64 string using Bukkit's built-in
     * object stream.
     */
    public static String serializeItems(ItemStack[] items) {
        // A null array becomes SQL NULL through setString, which deserializeItems maps back to
        // null on load.
        if (items == null) return null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BukkitObjectOutputStream boos = new BukkitObjectOutputStream(baos);

            // A length prefix tells the reader how many objects follow; a 4-element armor array
            // writes 4 and then four objects, null slots included.
            boos.writeInt(items.length);
            for (ItemStack item : items) {
                boos.writeObject(item); // Bukkit serializes ItemStack natively
            }

            // Closing flushes the object stream's buffer, so toByteArray sees every byte written.
            boos.close();
            // encodeLines breaks the output into lines, and decodeLines in deserializeItems
            // accepts that layout.
            return Base64Coder.encodeLines(baos.toByteArray());
        } catch (IOException e) {
            // The unchecked exception is not caught by saveGroup, which only catches SQLException,
            // so it reaches the caller.
            throw new RuntimeException("[DB] Failed to serialize items", e);
        }
    }

    /**
     * Deserializes a Base64 string back into an ItemStack array.
     */
    public static ItemStack[] deserializeItems(String data) {
        // An empty string is treated like a missing column and gives null rather than an empty
        // array.
        if (data == null || data.isEmpty()) return null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(Base64Coder.decodeLines(data));
            BukkitObjectInputStream bois = new BukkitObjectInputStream(bais);

            // Reads in the same order serializeItems writes: the count first, then that many
            // objects.
            int length = bois.readInt();
            ItemStack[] items = new ItemStack[length];
            for (int i = 0; i < length; i++) {
                items[i] = (ItemStack) bois.readObject();
            }

            bois.close();
            return items;
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException("[DB] Failed to deserialize items", e);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Data holder
    // ─────────────────────────────────────────────────────────────────────────

    public static class GroupInventoryData {
        /**
         * Each field is null when there is no row or when its column is NULL.
         */
        public final ItemStack[] contents;
        public final ItemStack[] armor;
        public final ItemStack   offHand;

        public GroupInventoryData(ItemStack[] contents, ItemStack[] armor, ItemStack offHand) {
            this.contents = contents;
            this.armor    = armor;
            this.offHand  = offHand;
        }
    }
}
