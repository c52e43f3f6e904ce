// The start: does the host's part on the stand-in server (see README), to show the plugin at work.
package example;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Example {

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        File root = Files.createTempDirectory(Files.createDirectories(Path.of("target")), "example-server").toFile();
        System.out.println("Server folder: " + root);

        Server server = new Server(root, true);
        server.load();

        // Alice and Bob make up the group team1 of the bundled config.yml.
        Player alice = server.join("Alice");
        server.tick(2);
        Player bob = server.join("Bob");

        System.out.println("Alice picks up 3 DIAMOND and 16 BREAD");
        server.pickup(alice, new ItemStack(Material.DIAMOND, 3));
        server.pickup(alice, new ItemStack(Material.BREAD, 16));
        server.tick(5);

        for (Player p : List.of(alice, bob)) {
            System.out.println(p.getName() + "'s inventory: "
                    + Arrays.stream(p.getInventory().getContents()).filter(Objects::nonNull).toList());
            System.out.println(PlaceholderAPI.setPlaceholders(p, "  group=%sharedinventorylink_group%"
                    + " in_group=%sharedinventorylink_in_group% global=%sharedinventorylink_global%"
                    + " playertag=%sharedinventorylink_playertag%"));
        }
        server.stop();
    }
}
