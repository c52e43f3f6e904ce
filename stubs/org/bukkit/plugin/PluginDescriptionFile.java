// Stand-in for the Bukkit server API, not the real one: only what the plugin and its start call.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** The plugin.yml of a plugin. */
public class PluginDescriptionFile {

    private final Map<String, Object> values;

    public PluginDescriptionFile(InputStream stream) { values = new Yaml().load(stream); }

    public String getName()    { return String.valueOf(values.get("name")); }
    public String getVersion() { return String.valueOf(values.get("version")); }
    public String getMain()    { return String.valueOf(values.get("main")); }
}
