// Stand-in for PlaceholderAPI, not the real one: only what the plugin calls.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() { return false; }

    /** The value of %identifier_params% for the player, or null when params are unknown. */
    public String onPlaceholderRequest(Player player, String params) { return null; }

    public boolean register() { return PlaceholderAPI.register(this); }
}
