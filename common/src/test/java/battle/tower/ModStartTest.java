/*
 * Starts the mod through TestHost and checks two outward effects of start-up: the mixin methods
 * are present on every targeted class, and the shop config file was written with the default
 * items. A second test edits that file and runs /bp reload through the server's own command
 * dispatcher.
 */
package battle.tower;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import battle.tower.data.ShopConfig;
import battle.tower.data.ShopItem;

import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.interpreter.instructions.DamageInstruction;
import com.cobblemon.mod.common.battles.runner.graal.GraalShowdownService;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class ModStartTest {

    @Test
    void startWeavesTheMixinsAndLoadsTheShop() throws Exception {
        MinecraftServer server = TestHost.start();

        for (Class<?> target : new Class<?>[]{AIBattleActor.class, BattleActor.class, MoveActionResponse.class,
                DamageInstruction.class, GraalShowdownService.class, RCTBattleAI.class}) {
            // Each target must declare at least one method whose name contains battleTower$, which
            // is taken as the sign that it was woven.
            assertTrue(Arrays.stream(target.getDeclaredMethods()).anyMatch(method -> method.getName().contains("battleTower$")),
                    target + " is not woven");
        }
        Path config = server.getServerDirectory().resolve("config/cobblemon_battle_tower/bp_shop_items.json");
        // Only the first default is checked, through its item_id line as written in the JSON (key,
        // colon, space, quoted value).
        assertTrue(Files.readString(config).contains("\"item_id\": \"" + ShopItem.SHOP_ITEMS[0].itemId() + "\""));
    }

    @Test
    void bpReloadReadsTheChangedFileAndTellsTheCount() throws Exception {
        MinecraftServer server = TestHost.start();
        Files.writeString(server.getServerDirectory().resolve("config/cobblemon_battle_tower/bp_shop_items.json"),
                "{\"items\": [{\"id\": \"tm\", \"display_name\": \"TM\", \"bp_cost\": 9, \"item_id\": \"cobblemon:tm\"}]}");
        CommandSourceStack console = server.createCommandSourceStack();

        int count = server.getCommands().getDispatcher().execute("bp reload", console);

        // The file leaves the default flag unset, so the count is the one custom item plus every
        // default: 4 defaults give 5.
        assertEquals(ShopItem.SHOP_ITEMS.length + 1, count);
        // Custom items come before the defaults, so tm is first.
        assertEquals("tm", ShopConfig.getAllShopItems().get(0).id());
        assertTrue(console.getFeedback().get(0).getString().contains(count + " items"));
    }
}
