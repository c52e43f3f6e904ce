/*
 * Exposes shared-inventory group state to PlaceholderAPI under the sharedinventorylink identifier.
 * Each request is routed by its lowercased parameter to the GroupManager, which is asked first
 * whether global sync is on and otherwise for the player's group by name. Tag text comes from the
 * plugin config with built-in defaults, and colorize turns its & codes into color codes.
 */
package dev.pawan.sharedinventorylink.placeholders;

import dev.pawan.sharedinventorylink.SharedInventoryLink;
import dev.pawan.sharedinventorylink.managers.GroupManager;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SharedInventoryExpansion extends PlaceholderExpansion {

    private final SharedInventoryLink plugin;
    /**
     * Fetched once in the constructor, so the plugin's group manager must already exist when this
     * expansion is built.
     */
    private final GroupManager groupManager;

    public SharedInventoryExpansion(SharedInventoryLink plugin) {
        this.plugin = plugin;
        this.groupManager = plugin.getGroupManager();
    }

    @Override
    public @NotNull String getIdentifier() {
        return "sharedinventorylink";
    }

    @Override
    public @NotNull String getAuthor() {
        return "Example Dev";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public @Nullable String onPlaceholderRequest(Player player, @NotNull String params) {
        // Without a player there is no name to look up, so every placeholder resolves to empty
        // text.
        if (player == null) return "";

        // Lowercasing makes the parameter case-insensitive: "GROUP" and "group" both reach the
        // same case.
        switch (params.toLowerCase()) {
            case "group":
                // Global sync takes priority over any group the player belongs to.
                if (groupManager.isGlobalSyncEnabled()) {
                    return "Global";
                }
                String groupName = groupManager.getGroupName(player.getName());
                return groupName != null ? groupName : "None";

            case "tag":
                if (groupManager.isGlobalSyncEnabled()) {
                    return colorize(plugin.getConfig().getString("placeholder.global-tag", "&8[&bGlobal&8]"));
                }
                groupName = groupManager.getGroupName(player.getName());
                if (groupName == null) {
                    return colorize(plugin.getConfig().getString("placeholder.no-group-tag", ""));
                }
                // For a player in group red with the default format, this gives "&8[&bred&8]"
                // before colorizing.
                String groupTagFormat = plugin.getConfig().getString("placeholder.group-tag-format", "&8[&b{group}&8]");
                return colorize(groupTagFormat.replace("{group}", groupName));

            case "in_group":
                return String.valueOf(groupManager.isInGroup(player.getName()));

            case "global":
                return String.valueOf(groupManager.isGlobalSyncEnabled());

            case "playertag":
                String tag;
                if (groupManager.isGlobalSyncEnabled()) {
                    tag = colorize(plugin.getConfig().getString("placeholder.global-tag", "&8[&bGlobal&8]"));
                } else {
                    groupName = groupManager.getGroupName(player.getName());
                    if (groupName == null) {
                        // A player with no group gets their bare name, with no tag or separating
                        // space.
                        return player.getName();
                    }
                    tag = colorize(plugin.getConfig().getString("placeholder.group-tag-format", "&8[&b{group}&8]")
                            .replace("{group}", groupName));
                }
                return tag + " " + player.getName();

            default:
                // Null tells PlaceholderAPI the parameter is not recognized.
                return null;
        }
    }

    /**
     * Translates & color codes in the given text.
     *
     * @param text the text to colorize
     * @return the colorized text, or an empty string if text is null
     */
    private String colorize(String text) {
        // A null input yields empty text instead of failing in the color translation.
        if (text == null) return "";
        // Bukkit's translateAlternateColorCodes handles & codes but not hex
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
