/*
 * Describes one BP shop entry as an immutable record, plus the built-in defaults the shop config
 * falls back to. Command entries also carry an item ID: the config loader gives them
 * minecraft:paper and quantity 1.
 */
package battle.tower.data;

import net.minecraft.resources.ResourceLocation;

/**
 * One entry of the BP shop: an item stack, or a command when command is set.
 */
public record ShopItem(String id, String displayName, int bpCost, ResourceLocation itemId, int quantity, String command) {

    /** The defaults, written to a new config file and used when the file has no list of its own. */
    public static final ShopItem[] SHOP_ITEMS = {
            new ShopItem("poke_ball", "Poke Ball", 1, ResourceLocation.fromNamespaceAndPath("cobblemon", "poke_ball"), 5),
            new ShopItem("ultra_ball", "Ultra Ball", 3, ResourceLocation.fromNamespaceAndPath("cobblemon", "ultra_ball"), 5),
            new ShopItem("rare_candy", "Rare Candy", 10, ResourceLocation.fromNamespaceAndPath("cobblemon", "rare_candy"), 1),
            new ShopItem("ability_capsule", "Ability Capsule", 48, ResourceLocation.fromNamespaceAndPath("cobblemon", "ability_capsule"), 1)
    };

    /**
     * Entries built with this constructor have a null command, which marks them as items to hand
     * out.
     */
    public ShopItem(String id, String displayName, int bpCost, ResourceLocation itemId, int quantity) {
        this(id, displayName, bpCost, itemId, quantity, null);
    }
}
