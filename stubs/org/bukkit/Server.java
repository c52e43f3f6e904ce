// Stand-in for a Minecraft server, not a real one: the least that runs a plugin (loading it from
// plugin.yml, events, scheduler ticks, online players, deaths). No worlds, network or client.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final File                root;
    private final PluginManager       pluginManager = new PluginManager();
    private final BukkitScheduler     scheduler     = new BukkitScheduler();
    private final Map<String, Player> players       = new LinkedHashMap<>();
    private final List<Plugin>        plugins       = new ArrayList<>();

    /** A server in the folder root; placeholderApi says whether PlaceholderAPI is installed. */
    public Server(File root, boolean placeholderApi) {
        this.root = root;
        Bukkit.setServer(this);
        if (placeholderApi) pluginManager.enablePlugin(new Plugin() {
            @Override public String getName() { return "PlaceholderAPI"; }
            @Override public void onEnable()  {}
            @Override public void onDisable() {}
        });
    }

    /** Loads the plugin whose plugin.yml is on the class path, with data folder plugins/<name>/. */
    public JavaPlugin load() throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(root, "plugins/" + description.getName()));
        plugins.add(plugin);
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    public void stop() {
        plugins.forEach(pluginManager::disablePlugin);
    }

    /** The player joins carrying these items in its main slots. */
    public Player join(String name, ItemStack... items) {
        Player player = new Player(name);
        player.getInventory().setContents(items);
        players.put(name.toLowerCase(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** The entity picks the item up unless a listener cancels the pickup. */
    public void pickup(Player player, ItemStack item) {
        EntityPickupItemEvent event = new EntityPickupItemEvent(player);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) player.getInventory().addItem(item);
    }

    /** The player dies: the death event is fired, the drops fall and the inventory is emptied. */
    public PlayerDeathEvent kill(Player player, int droppedExp) {
        PlayerInventory inv = player.getInventory();
        List<ItemStack> drops = new ArrayList<>(Stream.of(inv.getContents(), inv.getArmorContents(),
                new ItemStack[]{inv.getItemInOffHand()}).flatMap(Arrays::stream).filter(i -> i != null && i.getType() != Material.AIR).toList());
        PlayerDeathEvent event = new PlayerDeathEvent(player, drops, droppedExp);
        pluginManager.callEvent(event);
        inv.setContents(new ItemStack[0]);
        inv.setArmorContents(new ItemStack[0]);
        inv.setItemInOffHand(null);
        return event;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    public Collection<Player> getOnlinePlayers()  { return Collections.unmodifiableCollection(players.values()); }
    public Player getPlayerExact(String name)     { return players.get(name.toLowerCase()); }
    public PluginManager getPluginManager()       { return pluginManager; }
    public BukkitScheduler getScheduler()         { return scheduler; }
}
