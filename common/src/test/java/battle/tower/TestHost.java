/*
 * Gives the tests one shared server and small builders for battles, movesets, requests and
 * Pokemon. start is synchronized and caches the server, so all test classes share one mod start
 * and its registrations. onShowdown lets a test wait until the Showdown thread has run everything
 * queued before it, which is how tests see deferred work.
 */
package battle.tower;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.InBattleGimmickMove;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.battles.ShowdownActionRequest;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.runner.ShowdownService;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import kotlin.Unit;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.StandInLoader;

/** The host's part for the tests: the mod started once, as the loader does, and battle set-up. */
public final class TestHost {
    private static MinecraftServer server;

    public static synchronized MinecraftServer start() throws Exception {
        // Only the first call starts a server; later calls from any test class get the same one,
        // so static state such as the registries and the loaded shop carries over between tests.
        if (server == null) {
            server = StandInLoader.startServer(Files.createTempDirectory("server"), BattleTower.class);
        }
        return server;
    }

    /** Runs the task on the Showdown thread after all work queued before it. */
    public static <T> T onShowdown(Function<ShowdownService, T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        // The task's exception goes into the future, so it surfaces in the waiting test rather
        // than being lost on the Showdown thread.
        Cobblemon.INSTANCE.getShowdownThread().queue(service -> {
            try {
                result.complete(task.apply(service));
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
            return Unit.INSTANCE;
        });
        // Waits at most 60 seconds; a stuck Showdown thread then fails the test with a
        // TimeoutException instead of hanging it.
        return result.get(60, TimeUnit.SECONDS);
    }

    /** A battle of a player (p1a) against the given AI actor (p2). */
    public static PokemonBattle battle(AIBattleActor ai) {
        // Constructing the battle links ai to it, so ai.getBattle() works afterwards; the player
        // side gets a plain 100 HP Pokemon.
        return new PokemonBattle(new BattleSide(new BattleActor("p1", ActorType.PLAYER, new Pokemon(100))), new BattleSide(ai));
    }

    /** One move, Dynamax offered with a Max Move of the given target when it is not null, Tera when teraType is not null. */
    public static ShowdownMoveset moveset(MoveTarget maxMoveTarget, String teraType) {
        // The Dynamax flag and the Max Move list both follow maxMoveTarget, so null leaves that
        // slot with an ordinary move only.
        return new ShowdownMoveset(List.of(new InBattleMove("tackle")), maxMoveTarget != null,
                maxMoveTarget != null ? List.of(new InBattleGimmickMove("maxstrike", maxMoveTarget, false)) : null, teraType);
    }

    public static void request(AIBattleActor ai, ShowdownMoveset... movesets) {
        // Movesets go in slot order: the first for slot a, the second for slot b in doubles.
        ai.setRequest(new ShowdownActionRequest(List.of(movesets)));
    }

    /**
     * These two fields drive the AI cases in the tests: a G-Max factor makes the tower AI pass
     * Tera to a partner, and a null tera type offers none.
     */
    public static Pokemon pokemon(int maxHealth, boolean gmaxFactor, String teraType) {
        Pokemon pokemon = new Pokemon(maxHealth);
        pokemon.setGmaxFactor(gmaxFactor);
        pokemon.setTeraType(teraType);
        return pokemon;
    }
}
