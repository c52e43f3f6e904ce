// Stand-in for the Bukkit server API, not the real one: only what the plugin and its start call.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

/**
 * 36 main slots, 4 armour slots (boots first, helmet last) and the off-hand. Empty slots are null,
 * but an empty off-hand is read as AIR, as on a server.
 */
public class PlayerInventory {

    private ItemStack[] contents = new ItemStack[36];
    private ItemStack[] armor    = new ItemStack[4];
    private ItemStack   offHand;

    public ItemStack[] getContents()      { return contents.clone(); }
    public ItemStack[] getArmorContents() { return armor.clone(); }
    public ItemStack getItemInOffHand()   { return offHand != null ? offHand : new ItemStack(Material.AIR, 0); }

    public void setContents(ItemStack[] items)      { contents = Arrays.copyOf(items, 36); }
    public void setArmorContents(ItemStack[] items) { armor = Arrays.copyOf(items, 4); }
    public void setItemInOffHand(ItemStack item)    { offHand = item; }
    public void setItem(int slot, ItemStack item)   { contents[slot] = item; }

    /** Puts the item into the first empty main slot; without one it is not taken. */
    public void addItem(ItemStack item) {
        for (int i = 0; i < contents.length; i++) {
            if (contents[i] == null) {
                contents[i] = item;
                return;
            }
        }
    }
}
