/*
 * Drives the mod through the same Cobblemon calls a host makes, with all engine work going through
 * the single Showdown thread of Cobblemon.INSTANCE. Each battle comes from startAgainst, which
 * sets the player p1 against an AI actor p2. That actor is given a ShowdownActionRequest and asked
 * to choose, and its answer is read back from the battle's Showdown input. Work that must see the
 * engine's state, such as the bossbattle check and the boss hit, goes through onShowdown, so it
 * runs in that thread's queue order while main waits for its result.
 */
package battle.tower.example;

import battle.tower.BattleTower;
import battle.tower.battle.BattleTowerManager;
import battle.tower.battle.BossInstance;
import battle.tower.data.ShopConfig;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.InBattleGimmickMove;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.battles.ShowdownActionRequest;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.ai.RandomBattleAI;
import com.cobblemon.mod.common.battles.runner.ShowdownService;
import com.cobblemon.mod.common.battles.runner.graal.GraalShowdownService;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import kotlin.Unit;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.StandInLoader;

/**
 * Plays the host's part, and no more: starts the mod like a dedicated server in the directory
 * given, plays one tower doubles turn and one boss encounter, then runs console commands.
 * Usage: SERVER_DIRECTORY [DAMAGE_TO_BOSS]
 */
public final class Example {

    public static void main(String[] args) throws Exception {
        // The server directory is required: with no arguments this line throws
        // ArrayIndexOutOfBoundsException before anything starts.
        MinecraftServer server = StandInLoader.startServer(Path.of(args[0]), BattleTower.class);
        // The optional second argument is the damage dealt to the boss later, for example 250 for
        // "dir 250", and it defaults to 100. A non-numeric value throws NumberFormatException.
        int damage = args.length > 1 ? Integer.parseInt(args[1]) : 100;
        System.out.println("BP shop: " + ShopConfig.getAllShopItems().size() + " items");
        // The cast only holds when the thread's service is a GraalShowdownService. Following
        // JavaScript's typeof, this prints "undefined" when conditions exists but has no
        // bossbattle entry.
        System.out.println("bossbattle condition in Showdown: " + onShowdown(service ->
                ((GraalShowdownService) service).getContext().eval("js", "typeof conditions.bossbattle").asString()));

        // One tower doubles turn, registered as the tower's encounter code does.
        AIBattleActor trainer = new AIBattleActor("p2", ActorType.NPC, new RCTBattleAI(), pokemon(150, false, "fire"), pokemon(150, false, "water"));
        PokemonBattle tower = startAgainst(trainer);
        BattleTowerManager.registerTowerBattle(tower.getBattleId(), "extreme", "DOUBLES", false, false);
        tower.setTurn(2);
        // onChoiceRequested pairs request entries with active Pokemon by index, so the fire
        // moveset goes to p2a and the water one to p2b. Each moveset offers the tera type of its
        // own Pokemon.
        trainer.setRequest(new ShowdownActionRequest(List.of(moveset(MoveTarget.normal, "fire"), moveset(MoveTarget.normal, "water"))));
        trainer.onChoiceRequested();
        System.out.println("Tower trainer chose: " + tower.getShowdownInput());

        // A G-Max boss, driven by the host's own AI as a wild boss is.
        AIBattleActor boss = new AIBattleActor("p2", ActorType.WILD, new RandomBattleAI(), pokemon(400, true, null));
        PokemonBattle bossBattle = startAgainst(boss);
        BossInstance instance = new BossInstance(1200, 400);
        BattleTowerManager.registerBossEncounter(bossBattle, instance);
        // The null tera type leaves canTerastallize empty, so only tackle and a self-targeting
        // maxstrike are offered.
        boss.setRequest(new ShowdownActionRequest(List.of(moveset(MoveTarget.self, null))));
        boss.onChoiceRequested();
        // "p2a" is the boss's slot. The result is the raw text Showdown printed for the hit.
        String output = onShowdown(service -> service.hit(bossBattle, "p2a", damage));
        System.out.println("Boss chose: " + bossBattle.getShowdownInput());
        // Only the first "|-bossdamage" line is shown. If Showdown printed none, nothing is
        // printed.
        output.lines().filter(line -> line.startsWith("|-bossdamage")).findFirst().ifPresent(line -> System.out.println("Showdown: " + line));
        System.out.println("Boss pool: " + instance.getCurrentHealth() + " / " + instance.getMaxHealth());
        for (BattleActor actor : bossBattle.getActors()) {
            System.out.println(actor.getShowdownId() + " received " + actor.getReceivedPackets());
        }

        System.out.println("Console ready: type a command such as 'bp reload'");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        // Commands run until end of input, when readLine returns null. Each line goes to the
        // server's command dispatcher with the server's own command source.
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            try {
                server.getCommands().getDispatcher().execute(line, server.createCommandSourceStack());
            } catch (IllegalArgumentException e) {
                // A command that fails with IllegalArgumentException only prints its message, and
                // the loop goes on to the next line.
                System.out.println(e.getMessage());
            }
        }
        // Exits the JVM explicitly once input ends, rather than waiting on threads the server may
        // still run.
        System.exit(0);
    }

    private static PokemonBattle startAgainst(AIBattleActor ai) {
        // The player is always p1 with one 100-health Pokemon. Both callers give their AI actor
        // the id p2, which the hit on "p2a" depends on.
        return BattleRegistry.startBattle(new BattleSide(new BattleActor("p1", ActorType.PLAYER, new Pokemon(100))), new BattleSide(ai));
    }

    private static Pokemon pokemon(int maxHealth, boolean gmaxFactor, String teraType) {
        Pokemon pokemon = new Pokemon(maxHealth);
        pokemon.setGmaxFactor(gmaxFactor);
        pokemon.setTeraType(teraType);
        return pokemon;
    }

    private static ShowdownMoveset moveset(MoveTarget maxMoveTarget, String teraType) {
        // One move, tackle, with Dynamax allowed through a single enabled maxstrike. The target
        // decides whether it aims at a foe (normal) or at the user (self).
        return new ShowdownMoveset(List.of(new InBattleMove("tackle")), true,
                List.of(new InBattleGimmickMove("maxstrike", maxMoveTarget, false)), teraType);
    }

    /** Runs the task on the Showdown thread, after the work queued before it. */
    private static <T> T onShowdown(Function<ShowdownService, T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Cobblemon.INSTANCE.getShowdownThread().queue(service -> {
            // The future is completed on the Showdown thread with the task's result.
            result.complete(task.apply(service));
            return Unit.INSTANCE;
        });
        // Blocks main until the queued task has run.
        return result.get();
    }
}
