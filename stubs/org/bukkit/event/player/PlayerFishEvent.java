// Stand-in for the Bukkit server API, not the real one: only what the plugin and its start call.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerFishEvent extends PlayerEvent implements Cancellable {

    public enum State { FISHING, CAUGHT_FISH, REEL_IN }

    private final State state;

    public PlayerFishEvent(Player player, State state) {
        super(player);
        this.state = state;
    }

    public State getState() { return state; }
}
