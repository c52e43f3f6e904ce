// Stand-in for the Bukkit server API, not the real one: only what the plugin and its start call.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Objects;

import org.bukkit.Material;

public class ItemStack implements Serializable, Cloneable {

    private final Material type;
    private final int      amount;

    public ItemStack(Material type, int amount) {
        this.type   = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    @Override
    public ItemStack clone() { return new ItemStack(type, amount); }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && other.type == type && other.amount == amount;
    }

    @Override
    public int hashCode() { return Objects.hash(type, amount); }

    @Override
    public String toString() { return amount + " " + type; }
}
