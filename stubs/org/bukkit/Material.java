// Stand-in for the Bukkit server API, not the real one: only what the plugin and its start call.
package org.bukkit;

public enum Material {
    AIR, DIAMOND, STONE, BREAD, SHIELD, DIAMOND_HELMET
}
