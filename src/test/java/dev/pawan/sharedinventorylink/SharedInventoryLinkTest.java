package dev.pawan.sharedinventorylink;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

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

    /** Starts a server with the bundled config.yml. */
    private Server start() throws Exception {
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
        start();
        Player alice = server.join("Alice");
        Player bob   = server.join("Bob");
        server.tick(2);

        server.pickup(alice, DIAMONDS);
        server.tick(3);

        assertEquals(DIAMONDS, bob.getInventory().getContents()[0]);
    }
}
