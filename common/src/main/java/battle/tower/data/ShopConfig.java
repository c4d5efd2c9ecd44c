package battle.tower.data;

import battle.tower.BattleTower;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

/**
 * Handles loading and parsing of the BP shop configuration file
 * Supports hot-reloading via /bp reload
 */
public class ShopConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_FILE = "bp_shop_items.json";

    // Cache the loaded config
    private static List<ShopItem> configuredItems = new ArrayList<>();
    /**
     * True unless the file sets it false; load() resets it to true before each read.
     */
    private static boolean loadDefaultItems = true; // Default is true - load default items unless explicitly disabled

    /**
     * Load or reload the shop configuration
     */
    public static void load(MinecraftServer server) {
        // Both resets are needed so a reload does not stack items onto the previous list or keep a
        // previous file's false flag.
        configuredItems.clear();
        loadDefaultItems = true;

        // Resolves to <server directory>/config/cobblemon_battle_tower.
        Path configPath = server.getServerDirectory().resolve("config").resolve("cobblemon_battle_tower");
        File configDir = configPath.toFile();

        if (!configDir.exists()) {
            configDir.mkdirs();
        }

        File configFile = new File(configDir, CONFIG_FILE);

        // Create default config if it doesn't exist
        if (!configFile.exists()) {
            // The file is written before it is read, so a first run parses the generated defaults.
            // createDefaultConfig logs and swallows its own errors, so a failed write surfaces as
            // a FileReader error in the outer catch.
            createDefaultConfig(configFile);
            BattleTower.LOGGER.info("Created default BP shop config at: {}", configFile.getAbsolutePath());
        }

        // Load config
        try (FileReader reader = new FileReader(configFile)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);

            // An empty file parses to null. Throwing sends it to the outer catch, which applies
            // the default fallback.
            if (root == null) {
                BattleTower.LOGGER.error("BP shop config file is empty or invalid JSON");
                throw new IllegalStateException("Invalid JSON in bp_shop_items.json");
            }

            if (root != null) {
                // Check for old config format
                if (root.has("use_only_custom_items") || root.has("disabled_default_items")) {
                    // Old keys only produce a warning; use_only_custom_items is still honoured
                    // below.
                    BattleTower.LOGGER.warn("========================================");
                    BattleTower.LOGGER.warn("OLD BP SHOP CONFIG DETECTED!");
                    BattleTower.LOGGER.warn("The shop config format has been updated.");
                    BattleTower.LOGGER.warn("Please DELETE the old bp_shop_items.json and then run /bp reload in-game");
                    BattleTower.LOGGER.warn("A new config with better format will be generated.");
                    BattleTower.LOGGER.warn("Location: config/cobblemon_battle_tower/bp_shop_items.json");
                    BattleTower.LOGGER.warn("========================================");
                }

                // Check if we should load default items (TRUE BY DEFAULT unless explicitly set to false)
                if (root.has("load_default_items")) {
                    // load_default_items wins when both flags are present. A non-boolean value
                    // throws out to the outer catch.
                    loadDefaultItems = root.get("load_default_items").getAsBoolean();
                    if (!loadDefaultItems) {
                        BattleTower.LOGGER.debug("Skipping default items - using only custom items from config");
                    }
                } else if (root.has("use_only_custom_items")) {
                    // Backwards compatibility - if use_only_custom_items is true, set load_default_items to false
                    loadDefaultItems = !root.get("use_only_custom_items").getAsBoolean();
                }

                // Load default items from "_default_items" array if it exists
                if (loadDefaultItems) {
                    // When _default_items is present it replaces the hardcoded list entirely, so
                    // an empty array yields no defaults. SHOP_ITEMS is used only when the key is
                    // absent.
                    if (root.has("_default_items")) {
                        JsonArray defaultItems = root.getAsJsonArray("_default_items");
                        BattleTower.LOGGER.debug("Loading {} editable default shop items from config", defaultItems.size());

                        for (int i = 0; i < defaultItems.size(); i++) {
                            // This call is outside the per-item try, so a non-object entry aborts
                            // the whole load rather than skipping one entry.
                            JsonObject itemObj = defaultItems.get(i).getAsJsonObject();

                            // A missing or mistyped field skips only this entry.
                            try {
                                String id = itemObj.get("id").getAsString();
                                String displayName = itemObj.get("display_name").getAsString();
                                int bpCost = itemObj.get("bp_cost").getAsInt();

                                ShopItem item;

                                // Check if this is a command shop item or an item shop entry.
                                String command = itemObj.has("command") ? itemObj.get("command").getAsString() : null;
                                // An empty command string counts as an item entry, which then
                                // requires item_id.
                                if (command != null && !command.isEmpty()) {
                                    // Command shop item
                                    // Use placeholder item ID since it's not used for command item.
                                    ResourceLocation placeholderId = ResourceLocation.fromNamespaceAndPath("minecraft", "paper");
                                    // Command entries always carry quantity 1 and the
                                    // minecraft:paper id.
                                    item = new ShopItem(id, displayName, bpCost, placeholderId, 1, command);
                                } else {
                                    // Regular item shop entry.
                                    String itemIdStr = itemObj.get("item_id").getAsString();
                                    // Quantity defaults to 1 when omitted.
                                    int quantity = itemObj.has("quantity") ? itemObj.get("quantity").getAsInt() : 1;

                                    // "cobblemon:master_ball" splits into ["cobblemon",
                                    // "master_ball"]. "stone" (1 part) and "a:b:c" (3 parts) are
                                    // rejected; no minecraft namespace is assumed.
                                    String[] parts = itemIdStr.split(":");
                                    if (parts.length != 2) {
                                        BattleTower.LOGGER.error("Invalid item ID format '{}' in _default_items. Expected 'namespace:path'", itemIdStr);
                                        continue;
                                    }

                                    ResourceLocation itemId = ResourceLocation.fromNamespaceAndPath(parts[0], parts[1]);
                                    item = new ShopItem(id, displayName, bpCost, itemId, quantity);
                                }

                                // Defaults are not deduplicated by id among themselves.
                                configuredItems.add(item);
                            } catch (Exception e) {
                                BattleTower.LOGGER.error("Failed to parse default shop item at index {}: {}", i, e.getMessage());
                            }
                        }
                    } else {
                        // If _default_items doesn't exist, add the hardcoded items from ShopItem.SHOP_ITEMS
                        for (ShopItem item : ShopItem.SHOP_ITEMS) {
                            // Adds the same ShopItem instances held in SHOP_ITEMS.
                            configuredItems.add(item);
                        }
                        BattleTower.LOGGER.debug("Loaded {} hardcoded default shop items", ShopItem.SHOP_ITEMS.length);
                    }
                }

                // Load custom items from "items" array (will override defaults)
                if (root.has("items")) {
                    JsonArray items = root.getAsJsonArray("items");
                    BattleTower.LOGGER.debug("Loading {} custom shop items from config", items.size());

                    for (int i = 0; i < items.size(); i++) {
                        // As with defaults, a non-object entry here escapes the per-item try and
                        // ends the load.
                        JsonObject itemObj = items.get(i).getAsJsonObject();

                        try {
                            // Parse shop item
                            String id = itemObj.get("id").getAsString();
                            String displayName = itemObj.get("display_name").getAsString();
                            int bpCost = itemObj.get("bp_cost").getAsInt();

                            ShopItem item;

                            // Check if this is a command shop item or an item shop entry
                            String command = itemObj.has("command") ? itemObj.get("command").getAsString() : null;
                            if (command != null && !command.isEmpty()) {
                                // Command shop item
                                // Use placeholder item ID since it's not used for command item
                                ResourceLocation placeholderId = ResourceLocation.fromNamespaceAndPath("minecraft", "paper");
                                item = new ShopItem(id, displayName, bpCost, placeholderId, 1, command);
                            } else {
                                // Regular item shop entry
                                String itemIdStr = itemObj.get("item_id").getAsString();
                                int quantity = itemObj.has("quantity") ? itemObj.get("quantity").getAsInt() : 1;

                                // Parse item ID
                                String[] parts = itemIdStr.split(":");
                                if (parts.length != 2) {
                                    BattleTower.LOGGER.error("Invalid item ID format '{}' in config. Expected 'namespace:path'", itemIdStr);
                                    continue;
                                }

                                ResourceLocation itemId = ResourceLocation.fromNamespaceAndPath(parts[0], parts[1]);
                                item = new ShopItem(id, displayName, bpCost, itemId, quantity);
                            }

                            // Check if this item overrides a default item (same ID)
                            boolean replaced = false;
                            // Searches everything loaded so far, including custom items added
                            // earlier in this loop. A repeated custom id therefore replaces the
                            // earlier one, and a replacement keeps its list position.
                            for (int j = 0; j < configuredItems.size(); j++) {
                                if (configuredItems.get(j).id().equals(item.id())) {
                                    // Override the existing default item
                                    configuredItems.set(j, item);
                                    replaced = true;
                                    BattleTower.LOGGER.debug("Overriding default item: {}", item.id());
                                    break;
                                }
                            }

                            // New custom items go to index 0. Custom A then B gives [B, A,
                            // defaults...], so later entries show first.
                            if (!replaced) {
                                // Add as new custom item
                                configuredItems.add(0, item); // Add at the top
                            }

                        } catch (Exception e) {
                            BattleTower.LOGGER.error("Failed to parse shop item at index {}: {}", i, e.getMessage());
                        }
                    }
                }
            }

            // A custom override replaces an entry in place, so it does not change this count.
            BattleTower.LOGGER.debug("Loaded {} total shop items (defaults + custom/overrides)", configuredItems.size());

        } catch (Exception e) {
            // Reached on I/O errors, bad JSON, a bad flag type or a non-object entry. What was added
            // before the failure is dropped, so the fallback does not list the defaults twice. The
            // flag reflects its value at that point, and is true if the failure came before it was read.
            BattleTower.LOGGER.error("Failed to load BP shop config: {}", e.getMessage());
            configuredItems.clear();

            // Fall back to defaults if loading fails
            if (loadDefaultItems) {
                BattleTower.LOGGER.error("Will use default shop items as fallback");
                for (ShopItem item : ShopItem.SHOP_ITEMS) {
                    configuredItems.add(item);
                }
            } else {
                BattleTower.LOGGER.error("No shop items loaded due to error and load_default_items=false");
            }
        }
    }

    /**
     * Create a default config file with examples
     */
    private static void createDefaultConfig(File configFile) {
        // _default_items is dumped from SHOP_ITEMS so the file reproduces the hardcoded list. No
        // command field is ever written, so every dumped entry is an item entry.
        try (FileWriter writer = new FileWriter(configFile)) {
            writer.write("{\n");
            writer.write("  \"_comment_1\": \"BP Shop Config\",\n");
            writer.write("  \"_comment_2\": \"Add items to override defaults or create custom ones\",\n");
            writer.write("  \"_comment_3\": \"For commands use 'command' instead of 'item_id', use {player} for player name\",\n");
            writer.write("  \"_comment_4\": \"Optional command context prefix: [player] or [server] (example: [server] pokegive {player} random shiny=true)\",\n");
            writer.write("  \n");
            writer.write("  \"load_default_items\": true,\n");
            writer.write("  \n");
            writer.write("  \"items\": [\n");
            writer.write("    // {\n");
            writer.write("    //   \"id\": \"master_ball\",\n");
            writer.write("    //   \"display_name\": \"Master Ball\",\n");
            writer.write("    //   \"bp_cost\": 100,\n");
            writer.write("    //   \"item_id\": \"cobblemon:master_ball\",\n");
            writer.write("    //   \"quantity\": 1\n");
            writer.write("    // },\n");
            writer.write("    // {\n");
            writer.write("    //   \"id\": \"random_shiny\",\n");
            writer.write("    //   \"display_name\": \"Random Shiny Pokemon\",\n");
            writer.write("    //   \"bp_cost\": 500,\n");
            writer.write("    //   \"command\": \"[server] pokegive {player} random shiny=true\"\n");
            writer.write("    // }\n");
            writer.write("  ],\n");
            writer.write("  \n");
            writer.write("  \"_default_items\": [\n");

            // Dump all default items as examples
            for (int i = 0; i < ShopItem.SHOP_ITEMS.length; i++) {
                ShopItem item = ShopItem.SHOP_ITEMS[i];
                writer.write("    {\n");
                writer.write(String.format("      \"id\": \"%s\",\n", item.id()));
                writer.write(String.format("      \"display_name\": \"%s\",\n", item.displayName()));
                writer.write(String.format("      \"bp_cost\": %d,\n", item.bpCost()));
                writer.write(String.format("      \"item_id\": \"%s\",\n", item.itemId().toString()));
                writer.write(String.format("      \"quantity\": %d\n", item.quantity()));
                writer.write("    }");

                // The comma goes between entries only, because JSON forbids a trailing comma.
                if (i < ShopItem.SHOP_ITEMS.length - 1) {
                    writer.write(",");
                }
                writer.write("\n");
            }

            writer.write("  ]\n");
            writer.write("}\n");

        } catch (Exception e) {
            BattleTower.LOGGER.error("Failed to create default config: {}", e.getMessage());
        }
    }

    /**
     * Get all shop items (defaults + custom items + command items)
     */
    public static List<ShopItem> getAllShopItems() {
        // Returns a copy, so callers cannot change the cached list.
        return new ArrayList<>(configuredItems);
    }

    /**
     * Set shop items directly
     */
    public static void setShopItems(List<ShopItem> items) {
        // Replaces the list until the next load(); loadDefaultItems is left untouched.
        configuredItems.clear();
        configuredItems.addAll(items);
    }

    /**
     * @deprecated Use getAllShopItems() instead
     */
    @Deprecated
    public static List<ShopItem> getCustomItems() {
        return getAllShopItems();
    }
}
