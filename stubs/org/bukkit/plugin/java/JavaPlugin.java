// Stand-in for the Bukkit server API, not the real one: only what the plugin and its start call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {

    private PluginDescriptionFile description;
    private File                  dataFolder;
    private Logger                logger;
    private FileConfiguration     config;

    /** Called by the server before onEnable. */
    public final void init(PluginDescriptionFile description, File dataFolder) {
        this.description = description;
        this.dataFolder  = dataFolder;
        this.logger      = Logger.getLogger(description.getName());
    }

    @Override public void onEnable()  {}
    @Override public void onDisable() {}

    @Override public String getName()            { return description.getName(); }
    public PluginDescriptionFile getDescription() { return description; }
    public File getDataFolder()                   { return dataFolder; }
    public Logger getLogger()                     { return logger; }

    /** Writes the config.yml bundled with the plugin into the data folder, unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.createDirectories(dataFolder.toPath());
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The data folder's config.yml, read once. */
    public FileConfiguration getConfig() {
        if (config != null) return config;
        File file = new File(dataFolder, "config.yml");
        try (Reader reader = file.exists() ? Files.newBufferedReader(file.toPath()) : Reader.nullReader()) {
            config = new FileConfiguration(new Yaml().load(reader));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }
}
