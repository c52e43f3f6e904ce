// Stand-in for the Bukkit server API, not the real one: only what the plugin and its start call.
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class FileConfiguration extends ConfigurationSection {

    public FileConfiguration(Map<?, ?> values) { super(values); }
}
