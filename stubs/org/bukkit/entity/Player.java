// Stand-in for the Bukkit server API, not the real one: only what the plugin and its start call.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.inventory.PlayerInventory;

public class Player extends HumanEntity {

    private final String          name;
    private final UUID            uuid;
    private final PlayerInventory inventory   = new PlayerInventory();
    private final Set<String>     permissions = new HashSet<>();

    public Player(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public String getName()                 { return name; }
    public UUID getUniqueId()               { return uuid; }
    public PlayerInventory getInventory()   { return inventory; }
    public boolean isOnline()               { return Bukkit.getPlayerExact(name) == this; }
    public boolean hasPermission(String p)  { return permissions.contains(p); }

    /** Host side: grants or takes a permission. */
    public void setPermission(String permission, boolean value) {
        if (value) permissions.add(permission);
        else permissions.remove(permission);
    }

    /** Sends the inventory to the client; there is no client here. */
    public void updateInventory() {}
}
