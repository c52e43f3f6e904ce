package dev.pawan.sharedinventorylink;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plugin as the stand-in server loads it from plugin.yml. */
class SharedInventoryLinkTest {

    private static final ItemStack DIAMONDS = new ItemStack(Material.DIAMOND, 3);

    @TempDir
    File dir;

    private Server server;

    /** Starts a server with this config.yml, or with the bundled one when config is null. */
    private Server start(String config) throws Exception {
        if (config != null) {
            File folder = new File(dir, "plugins/SharedInventoryLink");
            folder.mkdirs();
            Files.writeString(new File(folder, "config.yml").toPath(), config);
        }
        server = new Server(dir, true);
        server.load();
        return server;
    }

    @AfterEach
    void stop() {
        if (server != null) server.stop();
    }

    @Test
    void pickupByOneMemberReachesTheOther() throws Exception {
        start(null);
        Player alice = server.join("Alice");
        Player bob   = server.join("Bob");
        server.tick(2);

        server.pickup(alice, DIAMONDS);
        server.tick(3);

        assertEquals(DIAMONDS, bob.getInventory().getContents()[0]);
    }

    @Test
    void globalSyncReachesEveryOtherOnlinePlayer() throws Exception {
        start("global-sync:\n  enabled: true\n");
        Player carol = server.join("Carol");
        Player dave  = server.join("Dave");
        Player erin  = server.join("Erin");
        server.tick(2);

        server.pickup(carol, DIAMONDS);
        server.tick(3);

        assertEquals(DIAMONDS, dave.getInventory().getContents()[0]);
        assertEquals(DIAMONDS, erin.getInventory().getContents()[0]);
    }
}
