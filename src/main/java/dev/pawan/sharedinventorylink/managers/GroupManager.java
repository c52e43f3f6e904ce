/*
 * Builds an in-memory map of groups from the config section "groups", where each key is a group
 * name and its value is a list of player names, plus a reverse index from lowercased player name
 * to group. loadGroups must run before the queries, and it clears both maps, so calling it again
 * reloads the config. When global-sync.enabled is true, both maps stay empty and the queries
 * answer as if every online player were in one group named "global". Player names are matched
 * case-insensitively by lowercasing them.
 */
package dev.pawan.sharedinventorylink.managers;

import dev.pawan.sharedinventorylink.SharedInventoryLink;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class GroupManager {

    private final SharedInventoryLink plugin;
    private final Logger log;

    // groupName → Set<playerName>
    private final Map<String, Set<String>> groups = new ConcurrentHashMap<>();

    // playerName → groupName  (fast reverse lookup)
    private final Map<String, String> playerGroupMap = new ConcurrentHashMap<>();

    /**
     * Read by every query; while it is true, the two maps are ignored.
     */
    private boolean globalSyncEnabled = false;

    public GroupManager(SharedInventoryLink plugin) {
        this.plugin = plugin;
        this.log = plugin.getLogger();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Load
    // ─────────────────────────────────────────────────────────────────────────

    public void loadGroups() {
        // Clearing first means that groups or members removed from the config do not linger after
        // a reload.
        groups.clear();
        playerGroupMap.clear();
        globalSyncEnabled = plugin.getConfig().getBoolean("global-sync.enabled", false);

        if (globalSyncEnabled) {
            log.info("Global inventory sync is ENABLED. All players share one inventory.");
            // Returns before reading "groups", so in global mode both maps stay empty.
            return;
        }

        ConfigurationSection section = plugin.getConfig().getConfigurationSection("groups");
        if (section == null) {
            log.warning("No 'groups' section found in config.yml.");
            return;
        }

        for (String groupName : section.getKeys(false)) {
            List<String> members = section.getStringList(groupName);
            Set<String> memberSet = new HashSet<>();

            for (String member : members) {
                String lower = member.toLowerCase();
                memberSet.add(lower);

                // If "alice" is listed under "red" and then "blue", the warning fires and the
                // reverse index ends up pointing to "blue", yet red's member set still contains
                // her.
                if (playerGroupMap.containsKey(lower)) {
                    log.warning("Player '" + member + "' is in multiple groups! Assigned to '" + groupName + "'.");
                }
                playerGroupMap.put(lower, groupName);
            }

            groups.put(groupName, memberSet);
            log.info("Loaded group '" + groupName + "' with " + memberSet.size() + " member(s): " + memberSet);
        }

        log.info("Total groups loaded: " + groups.size());
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Queries
    // ─────────────────────────────────────────────────────────────────────────

    public String getGroupName(String playerName) {
        // In global mode every player, even one not in the config, gets the same fixed name.
        if (globalSyncEnabled) return "global";
        return playerGroupMap.get(playerName.toLowerCase());
    }

    public Set<String> getGroupMembers(String playerName) {
        if (globalSyncEnabled) {
            Set<String> all = new HashSet<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                // Global membership is built from online players only, with the caller excluded
                // through a case-insensitive comparison.
                if (!p.getName().equalsIgnoreCase(playerName)) {
                    all.add(p.getName().toLowerCase());
                }
            }
            return all;
        }

        String groupName = getGroupName(playerName);
        if (groupName == null) return Collections.emptySet();

        // The copy lets the caller's own name be removed without changing the stored set.
        Set<String> members = new HashSet<>(groups.getOrDefault(groupName, Collections.emptySet()));
        members.remove(playerName.toLowerCase()); // Don't include self
        return members;
    }

    public Set<String> getAllGroupMembers(String groupName) {
        // A read-only view backed by the live set, not a snapshot.
        return Collections.unmodifiableSet(groups.getOrDefault(groupName, Collections.emptySet()));
    }

    public boolean isInGroup(String playerName) {
        if (globalSyncEnabled) return true;
        return playerGroupMap.containsKey(playerName.toLowerCase());
    }

    public boolean isGlobalSyncEnabled() {
        return globalSyncEnabled;
    }

    public int getGroupCount() {
        // Global mode counts as exactly one group, whatever the config holds.
        return globalSyncEnabled ? 1 : groups.size();
    }

    public Map<String, Set<String>> getAllGroups() {
        return Collections.unmodifiableMap(groups);
    }
}
