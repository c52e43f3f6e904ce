// Stand-in for the Bukkit server API, not the real one: only what the plugin and its start call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {

    public PlayerJoinEvent(Player player) { super(player); }
}
