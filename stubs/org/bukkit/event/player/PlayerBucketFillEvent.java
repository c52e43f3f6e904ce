// Stand-in for the Bukkit server API, not the real one: only what the plugin and its start call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerBucketFillEvent extends PlayerEvent implements Cancellable {

    public PlayerBucketFillEvent(Player player) { super(player); }
}
