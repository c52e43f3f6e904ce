/*
 * Drives the plugin end to end on a test server. Each test starts a server in a fresh temporary
 * folder, writing config.yml first when one is given. It then joins players, fires events, runs
 * scheduler ticks and checks inventories, placeholders, death results or the database file.
 * syncs() is the main probe: it writes a stone stack of a new size into Alice's first slot, fires
 * one event and reports whether Bob's first slot now holds an equal stack. The first block of
 * tests covers whole jobs, and the second covers the rules they depend on. stop() runs after every
 * test, so the plugin is disabled and its database disconnected.
 */
package dev.pawan.sharedinventorylink;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pawan.sharedinventorylink.managers.DatabaseManager;
import dev.pawan.sharedinventorylink.managers.GroupManager;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plugin as the stand-in server loads it from plugin.yml. */
class SharedInventoryLinkTest {

    private static final ItemStack DIAMONDS = new ItemStack(Material.DIAMOND, 3);
    private static final ItemStack STONE    = new ItemStack(Material.STONE, 1);
    private static final ItemStack HELMET   = new ItemStack(Material.DIAMOND_HELMET, 1);
    private static final ItemStack SHIELD   = new ItemStack(Material.SHIELD, 1);
    /**
     * Expected value of an off hand that received nothing, as checked in
     * switchedOffTriggersAndPartsAreNotSynced.
     */
    private static final ItemStack AIR      = new ItemStack(Material.AIR, 0);
    /**
     * Six placeholders joined by "|", so each result is compared field by field. PlayerTag is in
     * mixed case and is still expected to resolve. nope is unknown and must come back unchanged.
     */
    private static final String    ALL      = "%sharedinventorylink_group%|%sharedinventorylink_tag%|"
            + "%sharedinventorylink_in_group%|%sharedinventorylink_global%|%sharedinventorylink_PlayerTag%|"
            + "%sharedinventorylink_nope%";

    /**
     * JUnit gives each test a new empty folder, so configs and databases never carry over between
     * tests. groupInventorySurvivesARestart restarts inside the same folder on purpose.
     */
    @TempDir
    File dir;

    private Server              server;
    private SharedInventoryLink plugin;
    private Player              alice;
    private Player              bob;
    /**
     * Counts syncs() calls so that each call uses a stack size not used before. For example, the
     * first call writes STONE×1 and the second STONE×2, so a copy left by an earlier sync cannot
     * match.
     */
    private int                 changes;

    /** Starts a server with this config.yml, or with the bundled one when config is null. */
    private void start(String config) throws Exception {
        // With no file written, the plugin's saveDefaultConfig puts the bundled config.yml here,
        // whose group team1 holds Alice and Bob.
        if (config != null) {
            File folder = new File(dir, "plugins/SharedInventoryLink");
            folder.mkdirs();
            Files.writeString(new File(folder, "config.yml").toPath(), config);
        }
        // true installs PlaceholderAPI on the server, so onEnable registers the expansion.
        server = new Server(dir, true);
        plugin = (SharedInventoryLink) server.load();
    }

    /** Alice and Bob, the members of the group team1, join. */
    private void joinTeam() {
        alice = server.join("Alice");
        bob   = server.join("Bob");
        // Lets the scheduler run two ticks after both joins before a test fires its own events.
        server.tick(2);
    }

    /** Changes Alice's first slot, fires the event and tells whether the change reached Bob. */
    private boolean syncs(Event event) {
        ItemStack item = new ItemStack(Material.STONE, ++changes);
        alice.getInventory().setItem(0, item);
        server.getPluginManager().callEvent(event);
        // The result is only read after three ticks; a sync that was scheduled with a longer delay
        // would make syncs() return false.
        server.tick(3);
        // equals against a null slot is false, so an empty slot counts as not synced.
        return item.equals(bob.getInventory().getContents()[0]);
    }

    /** One event for each trigger of a sync by the player. */
    private static List<Event> triggers(Player p) {
        // Fifteen events. The interact event carries a helmet because interacting with stone or an
        // empty hand does not trigger a sync.
        return List.of(new InventoryClickEvent(p), new InventoryDragEvent(p), new InventoryCloseEvent(p),
                new CraftItemEvent(p), new EntityPickupItemEvent(p), new PlayerDropItemEvent(p),
                new PlayerItemConsumeEvent(p), new PlayerInteractEvent(p, HELMET), new PlayerSwapHandItemsEvent(p),
                new BlockPlaceEvent(p), new BlockBreakEvent(p), new EntityShootBowEvent(p),
                new PlayerBucketEmptyEvent(p), new PlayerBucketFillEvent(p),
                new PlayerFishEvent(p, PlayerFishEvent.State.CAUGHT_FISH));
    }

    @AfterEach
    void stop() {
        // server is null only if the test never started one.
        if (server != null) server.stop();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Jobs
    // ─────────────────────────────────────────────────────────────────────────

    @Test
    void startWithoutPlaceholderApiWritesItsFilesAndStopClosesTheDatabase() throws Exception {
        // false means PlaceholderAPI is absent, so onEnable skips the expansion and the plugin
        // must still enable.
        server = new Server(dir, false);
        server.load();
        File folder = new File(dir, "plugins/SharedInventoryLink");
        assertTrue(new File(folder, "config.yml").isFile());
        // The SQLite write-ahead log exists while the database is open. The check after stop that
        // it is gone shows that disconnect closed the connection.
        assertTrue(new File(folder, "inventories.db-wal").isFile());

        joinTeam();
        assertTrue(syncs(new EntityPickupItemEvent(alice)));

        server.stop();
        assertTrue(new File(folder, "inventories.db").isFile());
        assertFalse(new File(folder, "inventories.db-wal").exists());
    }

    @Test
    void groupsFromConfigMatchNamesInAnyCaseAndTheLastGroupWins() throws Exception {
        // Bob appears in both groups, as BOB in red and bob in blue. The checks show that names
        // are compared in lower case, that the later group blue owns him, and that red's member
        // list still keeps him.
        start("groups:\n  red: [Alice, BOB]\n  blue: [bob, Carol]\n");
        GroupManager groups = plugin.getGroupManager();

        assertEquals("blue", groups.getGroupName("Bob"));
        // Gives the other members of the player's group without the player: bob in blue leaves
        // only carol.
        assertEquals(Set.of("carol"), groups.getGroupMembers("bOB"));
        assertEquals(Set.of("alice", "bob"), groups.getAllGroupMembers("red"));
        assertTrue(groups.isInGroup("ALICE"));
        assertFalse(groups.isInGroup("Zed"));
        assertNull(groups.getGroupName("Zed"));
        // Counts groups defined in the config, here 2, even though one member is listed twice.
        assertEquals(2, groups.getGroupCount());
    }

    @Test
    void joinSeedsANewGroupAndGivesItsSaveToTheNextMemberOnly() throws Exception {
        start(null);
        // Alice is the first member to join, so her diamonds seed the group's save; the tick lets
        // that happen before bob joins.
        Player first = server.join("Alice", DIAMONDS);
        server.tick(2);
        // The lower-case name still matches, so bob's stone is replaced by the saved diamonds. Zed
        // is in no group and keeps his stone.
        Player next  = server.join("bob", STONE);
        Player zed   = server.join("Zed", STONE);

        assertEquals(DIAMONDS, first.getInventory().getContents()[0]);
        assertEquals(DIAMONDS, next.getInventory().getContents()[0]);
        assertEquals(STONE, zed.getInventory().getContents()[0]);

        // While another tool has the table away, a joining member's load fails: the member and
        // the group's save are left as they are.
        String url = "jdbc:sqlite:" + new File(dir, "plugins/SharedInventoryLink/inventories.db");
        // A second connection renames the table so that the load for BOB's join fails. It is
        // renamed back before ticking so that the stored row can be read. BOB keeps his stone and
        // the row still holds diamonds, so a failed load overwrites neither side.
        try (Connection other = DriverManager.getConnection(url); Statement st = other.createStatement()) {
            st.execute("ALTER TABLE group_inventories RENAME TO held");
            Player late = server.join("BOB", STONE);
            st.execute("ALTER TABLE held RENAME TO group_inventories");
            server.tick(2);
            assertEquals(STONE, late.getInventory().getContents()[0]);
            ResultSet rs = st.executeQuery("SELECT contents FROM group_inventories");
            assertEquals(DIAMONDS, DatabaseManager.deserializeItems(rs.getString(1))[0]);
        }
    }

    @Test
    void pickupByOneMemberReachesTheOther() throws Exception {
        start(null);
        joinTeam();
        // Zed is outside team1 and must receive nothing.
        Player zed = server.join("Zed");

        // The server fires the pickup event before adding the item, so the sync has to run later
        // on the scheduler; hence the ticks.
        server.pickup(alice, DIAMONDS);
        server.tick(3);

        assertEquals(DIAMONDS, bob.getInventory().getContents()[0]);
        assertNull(zed.getInventory().getContents()[0]);
    }

    @Test
    void everyTriggerSyncsTheGroup() throws Exception {
        start(null);
        joinTeam();
        // The event's class name is the failure message, so a failing trigger is named.
        for (Event event : triggers(alice)) {
            assertTrue(syncs(event), event.getClass().getSimpleName());
        }
    }

    @Test
    void globalSyncReachesEveryOtherOnlinePlayer() throws Exception {
        // Global sync overrides the groups section: red with only Alice is ignored and every
        // online player shares.
        start("global-sync:\n  enabled: true\ngroups:\n  red: [Alice]\n");
        joinTeam();
        Player erin = server.join("Erin");

        assertTrue(syncs(new EntityPickupItemEvent(alice)));
        // Erin is in no configured group yet receives Alice's slot.
        assertEquals(alice.getInventory().getContents()[0], erin.getInventory().getContents()[0]);
    }

    @Test
    void deathOfAMemberDropsNothingAndRespawnLoadsTheGroupInventory() throws Exception {
        start(null);
        joinTeam();
        Player zed = server.join("Zed", STONE);
        assertTrue(syncs(new EntityPickupItemEvent(alice)));

        // A member's death drops no items and no experience. Bob then stops receiving Alice's
        // changes until he respawns.
        PlayerDeathEvent death = server.kill(bob, 10);
        assertEquals(List.of(), death.getDrops());
        assertEquals(0, death.getDroppedExp());
        assertFalse(syncs(new EntityPickupItemEvent(alice)));

        // Respawn loads the group inventory back into Bob, and syncing to him resumes.
        server.getPluginManager().callEvent(new PlayerRespawnEvent(bob));
        server.tick(2);
        assertEquals(alice.getInventory().getContents()[0], bob.getInventory().getContents()[0]);
        assertTrue(syncs(new EntityPickupItemEvent(alice)));

        // After Alice's own death, her changes no longer reach Bob.
        server.kill(alice, 10);
        assertFalse(syncs(new EntityPickupItemEvent(alice)));

        // A player outside every group keeps the normal drops and experience.
        death = server.kill(zed, 10);
        assertEquals(List.of(STONE), death.getDrops());
        assertEquals(10, death.getDroppedExp());
    }

    @Test
    void placeholdersOfGroupedAndUngroupedPlayers() throws Exception {
        // The group name keeps its case ("Red") and &-codes become §-codes. Alice gets tag and
        // name, in_group true and global false. Zed gets "None", the no-group tag and his bare
        // name.
        start("groups:\n  Red: [Alice]\nplaceholder:\n  group-tag-format: '&c[{group}]'\n  no-group-tag: '&7-'\n");
        Player alice = server.join("Alice");
        Player zed   = server.join("Zed");

        assertEquals("Red|§c[Red]|true|false|§c[Red] Alice|%sharedinventorylink_nope%",
                PlaceholderAPI.setPlaceholders(alice, ALL));
        assertEquals("None|§7-|false|false|Zed|%sharedinventorylink_nope%",
                PlaceholderAPI.setPlaceholders(zed, ALL));
    }

    @Test
    void groupInventorySurvivesARestart() throws Exception {
        start(null);
        Player alice = server.join("Alice");
        server.tick(1);
        // Fills main slot 1, the fourth armour slot and the off hand, so the save covers every
        // part; the drop event triggers that save.
        alice.getInventory().setItem(1, DIAMONDS);
        alice.getInventory().setArmorContents(new ItemStack[]{null, null, null, HELMET});
        alice.getInventory().setItemInOffHand(SHIELD);
        server.getPluginManager().callEvent(new PlayerDropItemEvent(alice));
        server.tick(3);
        server.stop();

        // Restarts in the same folder, so the only source for Bob's inventory is the database
        // file.
        start(null);
        Player bob = server.join("Bob", STONE);
        // Bob's stone in slot 0 becomes null: the saved contents replace the joining inventory
        // rather than merging with it.
        assertNull(bob.getInventory().getContents()[0]);
        assertEquals(DIAMONDS, bob.getInventory().getContents()[1]);
        assertArrayEquals(new ItemStack[]{null, null, null, HELMET}, bob.getInventory().getArmorContents());
        assertEquals(SHIELD, bob.getInventory().getItemInOffHand());
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Rules the jobs rest on
    // ─────────────────────────────────────────────────────────────────────────

    @Test
    void bypassPermissionAndCancelledEventsScheduleNothing() throws Exception {
        start(null);
        joinTeam();
        for (Event event : triggers(alice)) {
            // Only cancellable events are cancelled here; every trigger is checked again under the
            // bypass permission below.
            if (event instanceof Cancellable c) {
                c.setCancelled(true);
                assertFalse(syncs(event), event.getClass().getSimpleName());
            }
        }
        // With the bypass permission, no trigger syncs even when it is not cancelled.
        alice.setPermission("sharedinventorylink.bypass", true);
        for (Event event : triggers(alice)) {
            assertFalse(syncs(event), event.getClass().getSimpleName());
        }
    }

    @Test
    void mobsOtherFishingStatesAndNonArmourItemsScheduleNothing() throws Exception {
        start(null);
        joinTeam();
        // A plain LivingEntity counts as a mob, so its pickup and bow shot are ignored. Fishing
        // syncs only on CAUGHT_FISH, and interacting syncs only with an armour item in hand.
        LivingEntity mob = new LivingEntity();
        for (Event event : List.of(new EntityPickupItemEvent(mob), new EntityShootBowEvent(mob),
                new PlayerFishEvent(alice, PlayerFishEvent.State.FISHING),
                new PlayerFishEvent(alice, PlayerFishEvent.State.REEL_IN),
                new PlayerInteractEvent(alice, STONE), new PlayerInteractEvent(alice, null))) {
            assertFalse(syncs(event));
        }
    }

    @Test
    void switchedOffTriggersAndPartsAreNotSynced() throws Exception {
        // Switches off four triggers plus the armour and off-hand parts. Close and craft have no
        // switch here, so they still sync.
        start("groups:\n  team1: [Alice, Bob]\nsync:\n  on-click: false\n  on-pickup: false\n  on-drop: false\n"
                + "  on-consume: false\n  armor: false\n  off-hand: false\n");
        joinTeam();
        for (Event event : List.of(new InventoryClickEvent(alice), new InventoryDragEvent(alice),
                new EntityPickupItemEvent(alice), new PlayerDropItemEvent(alice), new PlayerItemConsumeEvent(alice),
                new PlayerInteractEvent(alice, HELMET), new PlayerSwapHandItemsEvent(alice))) {
            assertFalse(syncs(event), event.getClass().getSimpleName());
        }

        alice.getInventory().setArmorContents(new ItemStack[]{null, null, null, HELMET});
        alice.getInventory().setItemInOffHand(SHIELD);
        assertTrue(syncs(new InventoryCloseEvent(alice)));
        assertTrue(syncs(new CraftItemEvent(alice)));
        // The main slot reached Bob, but his armour stays four nulls and his off hand AIR, because
        // those parts are off.
        assertArrayEquals(new ItemStack[4], bob.getInventory().getArmorContents());
        assertEquals(AIR, bob.getInventory().getItemInOffHand());
    }

    @Test
    void mainInventorySwitchedOffSharesOnlyArmourAndOffHand() throws Exception {
        // With the main inventory off, slot 0 is not shared while the off hand still is.
        start("groups:\n  team1: [Alice, Bob]\nsync:\n  main-inventory: false\n");
        joinTeam();
        alice.getInventory().setItemInOffHand(SHIELD);

        assertFalse(syncs(new EntityPickupItemEvent(alice)));
        assertEquals(SHIELD, bob.getInventory().getItemInOffHand());
    }

    @Test
    void globalModePutsEveryPlayerInOneGroup() throws Exception {
        // Global mode turns everyone into one group named "global", so the count is 1. Zed's
        // placeholders use the default global tag.
        start("global-sync:\n  enabled: true\ngroups:\n  red: [Alice]\n");
        Player zed = server.join("Zed");

        assertEquals("global", plugin.getGroupManager().getGroupName("Zed"));
        assertEquals(1, plugin.getGroupManager().getGroupCount());
        assertEquals("Global|§8[§bGlobal§8]|true|true|§8[§bGlobal§8] Zed|%sharedinventorylink_nope%",
                PlaceholderAPI.setPlaceholders(zed, ALL));
    }

    @Test
    void configWithoutGroupsGroupsNobody() throws Exception {
        // A config file that already exists is kept, so this partial config has no groups and
        // nobody is grouped.
        start("sync:\n  sync-delay-ticks: 1\n");
        assertFalse(plugin.getGroupManager().isInGroup("Alice"));
        assertEquals(0, plugin.getGroupManager().getGroupCount());
    }

    @Test
    void itemsRoundTripWithEmptySlotsAndNullStaysNull() {
        // Null slots survive a round trip, and a null array maps to a null string and back to
        // null.
        ItemStack[] items = {null, DIAMONDS, null};
        assertArrayEquals(items, DatabaseManager.deserializeItems(DatabaseManager.serializeItems(items)));
        assertNull(DatabaseManager.serializeItems(null));
        assertNull(DatabaseManager.deserializeItems(null));
    }
}
