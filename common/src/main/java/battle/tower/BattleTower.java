/*
 * Wires the mod into the server. The constructor, run once by the loader, registers the Showdown
 * boss damage handling and adds two event-bus listeners: one loads the BP shop config when the
 * server starts, and one registers the /bp reload command. The static queries let other code ask,
 * by battle ID, which rules BattleTowerManager holds for a battle. Each of them treats an unknown
 * or null ID as a battle without tower rules, giving false or null.
 */
package battle.tower;

import battle.tower.battle.BattleTowerManager;
import battle.tower.data.ShopConfig;
import battle.tower.showdown.ShowdownRegistrar;

import com.mojang.brigadier.CommandDispatcher;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's entry point, constructed by the loader. Registers the boss damage handler, loads the
 * BP shop config when the server starts and registers /bp reload.
 */
@Mod(BattleTower.MOD_ID)
public class BattleTower {
    public static final String MOD_ID = "cobblemon_battle_tower";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public BattleTower() {
        ShowdownRegistrar.registerBossDamageInstruction();
        // ShopConfig reads its file from under the server's directory, so the load needs the
        // server instance; on ServerStartingEvent it runs before any player can use the shop.
        NeoForge.EVENT_BUS.addListener(ServerStartingEvent.class, event -> ShopConfig.load(event.getServer()));
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> registerCommands(event.getDispatcher()));
    }

    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /bp reload reloads the file and returns the loaded item count as the command's result,
        // so callers of the dispatcher can read it; passing true to sendSuccess also broadcasts
        // the message to operators.
        dispatcher.register(Commands.literal("bp").then(Commands.literal("reload").executes(context -> {
            ShopConfig.load(context.getSource().getServer());
            int count = ShopConfig.getAllShopItems().size();
            context.getSource().sendSuccess(() -> Component.literal("Reloaded BP shop config with " + count + " items"), true);
            return count;
        })));
    }

    /** Tera is off for the whole battle when the tower registered it so. */
    public static boolean isNoTeraBattle(UUID battleId) {
        BattleTowerManager.TowerBattle rules = BattleTowerManager.getTowerBattle(battleId);
        return rules != null && rules.noTera();
    }

    /**
     * Same lookup as isNoTeraBattle: false when the tower registered no rules for the ID.
     */
    public static boolean isNoDynamaxBattle(UUID battleId) {
        BattleTowerManager.TowerBattle rules = BattleTowerManager.getTowerBattle(battleId);
        return rules != null && rules.noDynamax();
    }

    /** "easy", "medium", "hard" or "extreme"; null for a battle the tower did not register. */
    public static String getBattleDifficulty(UUID battleId) {
        BattleTowerManager.TowerBattle rules = BattleTowerManager.getTowerBattle(battleId);
        return rules != null ? rules.difficulty() : null;
    }

    /** "SINGLES" or "DOUBLES"; null for a battle the tower did not register. */
    public static String getBattleMode(UUID battleId) {
        BattleTowerManager.TowerBattle rules = BattleTowerManager.getTowerBattle(battleId);
        return rules != null ? rules.mode() : null;
    }

    /**
     * The answer comes from the loader's mod list, looked up by the mod ID "mega_showdown".
     */
    public static boolean isMegaShowdownAvailable() {
        return ModList.get().isLoaded("mega_showdown");
    }
}
