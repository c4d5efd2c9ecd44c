/*
 * Runs ShopConfig.load against a temporary server directory and checks the item list that results:
 * defaults written when the file is missing, custom entries placed ahead of the defaults with
 * overrides by ID, the flags for the default list, the old-format warning, and the fallbacks for
 * malformed JSON. Every load fills the same static shop list, so each assertion holds only right
 * after its own load.
 */
package battle.tower.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShopConfigTest {
    @TempDir
    Path serverDirectory;

    /**
     * A null json leaves the directory as it is, which exercises the missing-file path; otherwise
     * the file is written where the mod reads it.
     */
    private List<ShopItem> load(String json) throws Exception {
        if (json != null) {
            Path dir = Files.createDirectories(serverDirectory.resolve("config/cobblemon_battle_tower"));
            Files.writeString(dir.resolve("bp_shop_items.json"), json);
        }
        ShopConfig.load(new MinecraftServer(serverDirectory));
        return ShopConfig.getAllShopItems();
    }

    private static String item(String id, String itemId) {
        // Every generated entry costs 5 BP with quantity 2; only the ID and item ID vary.
        return "{\"id\": \"" + id + "\", \"display_name\": \"" + id + "\", \"bp_cost\": 5, \"item_id\": \"" + itemId + "\", \"quantity\": 2}";
    }

    @Test
    void missingFileIsWrittenFromTheDefaultsAndReadBack() throws Exception {
        assertEquals(Arrays.asList(ShopItem.SHOP_ITEMS), load(null));
        assertTrue(Files.exists(serverDirectory.resolve("config/cobblemon_battle_tower/bp_shop_items.json")));
    }

    @Test
    void customItemsGoOnTopOverrideByIdAndBadIdsAreSkipped() throws Exception {
        String json = "{\"items\": [" + item("a", "cobblemon:a") + ", " + item("b", "stone") + ", " + item("c", "x:c")
                + ", " + item(ShopItem.SHOP_ITEMS[1].id(), "cobblemon:other")
                + ", {\"id\": \"cmd\", \"display_name\": \"Cmd\", \"bp_cost\": 7, \"command\": \"[server] say {player}\"}]}";

        // Entry b, with the bare item ID "stone", is dropped, while a and the namespaced x:c are
        // kept.
        List<ShopItem> items = load(json);

        List<String> ids = items.stream().map(ShopItem::id).toList();
        // Custom entries come out in reverse file order (cmd, c, a), followed by every default in
        // its own order; the entry reusing the second default's ID takes that default's place.
        List<String> expected = new ArrayList<>(List.of("cmd", "c", "a"));
        Arrays.stream(ShopItem.SHOP_ITEMS).forEach(item -> expected.add(item.id()));
        assertEquals(expected, ids);
        // The command entry had no item_id or quantity in the file, and the loader filled in
        // minecraft:paper and 1.
        assertEquals(new ShopItem("cmd", "Cmd", 7, ResourceLocation.fromNamespaceAndPath("minecraft", "paper"), 1, "[server] say {player}"), items.get(0));
        // Index 4 is the second default's place (3 custom entries plus the first default), now
        // holding the item ID from the file.
        assertEquals(ResourceLocation.fromNamespaceAndPath("cobblemon", "other"), items.get(4).itemId());
    }

    @Test
    void defaultsFollowTheFlagsAndTheirOwnList() throws Exception {
        // load_default_items false leaves only the file's items, and a _default_items list
        // replaces the built-in defaults.
        assertEquals(List.of("a"), load("{\"load_default_items\": false, \"items\": [" + item("a", "m:a") + "]}").stream().map(ShopItem::id).toList());
        assertEquals(List.of("d"), load("{\"_default_items\": [" + item("d", "m:d") + "]}").stream().map(ShopItem::id).toList());
        // The flag is read again on each load.
        assertEquals(ShopItem.SHOP_ITEMS.length, load("{}").size());
    }

    @Test
    void oldFormatWarnsAndIsStillHonoured() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The warning is written to standard error, so the stream is captured and then restored in
        // finally even when the assertion fails.
        System.setErr(new PrintStream(log, true));
        try {
            // use_only_custom_items true still acts like load_default_items false.
            assertEquals(List.of("a"), load("{\"use_only_custom_items\": true, \"items\": [" + item("a", "m:a") + "]}").stream().map(ShopItem::id).toList());
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("OLD BP SHOP CONFIG DETECTED!"));
    }

    @Test
    void badJsonFallsBackToTheDefaultsUnlessTheyAreOff() throws Exception {
        // Unparseable JSON and an empty file both give the built-in defaults.
        assertEquals(Arrays.asList(ShopItem.SHOP_ITEMS), load("{\"items\": [ oops"));
        assertEquals(Arrays.asList(ShopItem.SHOP_ITEMS), load(""));
        // A non-object entry fails after the hardcoded defaults were added; they are listed once.
        assertEquals(Arrays.asList(ShopItem.SHOP_ITEMS), load("{\"items\": [1]}"));
        // With defaults turned off, the same failing entry leaves an empty shop.
        assertEquals(List.of(), load("{\"load_default_items\": false, \"items\": [1]}"));
    }
}
