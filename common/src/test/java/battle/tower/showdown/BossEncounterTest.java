/*
 * Starts real boss battles through BattleRegistry and checks the boss damage path end to end,
 * partly inside Showdown's JavaScript context. It covers the bossbattle condition registered when
 * a connection opens and the boss AI's first choice waiting until the condition is on the boss. It
 * also covers hits on the boss draining the shared pool, mirroring health packets and forcing the
 * win, player damage passing through, and malformed -bossdamage lines doing nothing. All Showdown
 * access goes through TestHost.onShowdown, so each helper waits for work queued before it.
 */
package battle.tower.showdown;

import static battle.tower.TestHost.moveset;
import static battle.tower.TestHost.onShowdown;
import static battle.tower.TestHost.pokemon;
import static battle.tower.TestHost.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import battle.tower.TestHost;
import battle.tower.battle.BattleTowerManager;
import battle.tower.battle.BossInstance;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.ai.RandomBattleAI;
import com.cobblemon.mod.common.battles.runner.graal.GraalShowdownService;
import com.cobblemon.mod.common.net.messages.client.battle.BattleHealthChangePacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.Unit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Boss encounters, from the stand-in host's own starts: the Showdown connection, the AI's request and hits in Showdown. */
class BossEncounterTest {

    @BeforeAll
    static void startMod() throws Exception {
        TestHost.start();
    }

    /** A player's Pokemon (100 HP) against a boss Pokemon (400 HP), started in Showdown. */
    private static PokemonBattle bossBattle(BossInstance instance) {
        // The boss Pokemon has 400 HP, the same as the baseEntityHp the tests pass to
        // BossInstance.
        AIBattleActor boss = new AIBattleActor("p2", ActorType.WILD, new RandomBattleAI(), pokemon(400, false, null));
        PokemonBattle battle = BattleRegistry.startBattle(new BattleSide(new BattleActor("p1", ActorType.PLAYER, new Pokemon(100))), new BattleSide(boss));
        BattleTowerManager.registerBossEncounter(battle, instance);
        return battle;
    }

    private static String js(PokemonBattle battle, String expression) throws Exception {
        // Binds the battle's Showdown object, looked up in battleMap by battle ID, to battle and
        // returns the expression as a string, so callers compare against strings such as "300" or
        // "true".
        return onShowdown(service -> ((GraalShowdownService) service).getContext().eval("js",
                "(battle => String(" + expression + "))(battleMap.get('" + battle.getBattleId() + "').battle)").asString());
    }

    private static void hit(PokemonBattle battle, String pnx, int damage) throws Exception {
        onShowdown(service -> {
            // The hit is made on the Showdown thread, and the call waits for it and all earlier
            // work to finish.
            service.hit(battle, pnx, damage);
            return null;
        });
    }

    private static List<BattleHealthChangePacket> packets(PokemonBattle battle, String showdownId) {
        // Every packet the actor received is cast to a health packet, so any other packet type
        // fails the test with a ClassCastException.
        return battle.getActor(showdownId).getReceivedPackets().stream().map(BattleHealthChangePacket.class::cast).toList();
    }

    private static BattleHealthChangePacket health(float value) {
        return new BattleHealthChangePacket("p2a", value, null);
    }

    @Test
    void openingTheConnectionRegistersTheBossCondition() {
        // A fresh service, not the host's, so the check shows that opening any connection
        // registers the condition.
        GraalShowdownService service = new GraalShowdownService();
        service.openConnection();
        assertEquals("function", service.getContext().eval("js", "typeof conditions.bossbattle.onDamage").asString());
    }

    @Test
    void bossAiChoosesOnlyOnceTheConditionIsOnTheBoss() throws Exception {
        PokemonBattle battle = bossBattle(new BossInstance(1200, 400));
        AIBattleActor boss = (AIBattleActor) battle.getActor("p2");
        request(boss, moveset(null, null));
        // The latch blocks the Showdown thread, so nothing queued after this task can run before
        // countDown.
        CountDownLatch held = new CountDownLatch(1);
        Cobblemon.INSTANCE.getShowdownThread().queue(service -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return Unit.INSTANCE;
        });

        boss.onChoiceRequested();
        // Nothing has been written while the thread is blocked, so the first request was deferred
        // rather than answered.
        assertEquals(List.of(), battle.getShowdownInput());
        held.countDown();

        // js queues behind the released task and the deferred request, so by this point the
        // volatile is on the boss and the choice has been written.
        assertEquals("true", js(battle, "!!battle.getPokemonByPNX('p2a').volatiles.bossbattle"));
        assertEquals(List.of(">p2 move 1"), battle.getShowdownInput());
        // A second request is answered at once, since only the first request per actor is
        // deferred.
        boss.onChoiceRequested();
        assertEquals(2, battle.getShowdownInput().size());
    }

    @Test
    void hitsOnTheBossLowerTheSharedPoolUntilThePlayersWin() throws Exception {
        BossInstance instance = new BossInstance(1200, 400);
        PokemonBattle battle = bossBattle(instance);
        PokemonBattle other = bossBattle(instance);
        // The condition is applied to battle only; other sees the pool only through syncHealth.
        ShowdownRegistrar.applyBossBattleCondition(battle);

        hit(battle, "p2a", 100);

        // 100 damage leaves 1100 of the 1200 pool.
        assertEquals(1100f, instance.getCurrentHealth());
        // Showdown's own HP drops from 400 to 300, but the pool, not this value, decides the
        // outcome.
        assertEquals("300", js(battle, "battle.getPokemonByPNX('p2a').hp"));
        // -bossdamage, then the ordinary -damage, both with the pool's values.
        assertEquals(List.of(health(1100), health(1100)), packets(battle, "p2"));
        assertEquals(List.of(health(1100f / 1200), health(1100f / 1200)), packets(battle, "p1"));
        // The other battle gets only the mirrored update from syncHealth, one packet per side.
        assertEquals(List.of(health(1100)), packets(other, "p2"));
        assertEquals(List.of(health(1100f / 1200)), packets(other, "p1"));

        // 5000 damage is far more than the 1100 left, so the pool is clamped at 0 and the boss is
        // finished.
        hit(battle, "p2a", 5000);

        assertTrue(instance.isFinished());
        // Showdown keeps the boss at 1 HP, so it has not fainted and the win comes from forcewin.
        assertEquals("1", js(battle, "battle.getPokemonByPNX('p2a').hp"));
        // Index 2 is the third packet: two from the first hit, then the 0 from this one.
        assertEquals(health(0), packets(battle, "p2").get(2));
        assertEquals(health(0), packets(battle, "p1").get(2));
        // Each battle gets forcewin once, since the finished flag stops any later sync.
        assertEquals(List.of(">forcewin p1"), battle.getShowdownInput());
        assertEquals(List.of(">forcewin p1"), other.getShowdownInput());
        // With the boss beaten, Showdown's own health goes through.
        assertEquals(health(1), packets(battle, "p2").get(3));
    }

    @Test
    void playerDamageGoesThroughUnchanged() throws Exception {
        PokemonBattle battle = bossBattle(new BossInstance(1200, 400));

        // 30 damage to the player's 100 HP Pokemon.
        hit(battle, "p1a", 30);

        // Plain Showdown values with no pool involved: 70 HP for the owner's side and 0.7 for the
        // opponent.
        assertEquals(List.of(new BattleHealthChangePacket("p1a", 70, null)), packets(battle, "p1"));
        assertEquals(List.of(new BattleHealthChangePacket("p1a", 0.7f, null)), packets(battle, "p2"));
    }

    @Test
    void bossDamageMessagesThatCannotApplyChangeNothing() {
        BossInstance instance = new BossInstance(1200, 400);
        PokemonBattle battle = bossBattle(instance);
        BattleActor boss = battle.getActor("p2");
        // The line names the boss by its position and its Pokemon's UUID.
        String pokemon = "|-bossdamage|p2a: " + boss.getActivePokemon().get(0).getBattlePokemon().getEffectedPokemon().getUuid();
        // The bad lines: a non-numeric amount, no amount, zero damage, and an unknown position.
        for (String line : new String[]{pokemon + "|lots", pokemon, pokemon + "|0", "|-bossdamage|p9a: x|25"}) {
            new BossDamageInstruction(boss, new BattleMessage(line), new BattleMessage(line)).invoke(battle);
        }
        // None of them changed the pool or sent a packet.
        assertEquals(1200f, instance.getCurrentHealth());
        assertEquals(List.of(), boss.getReceivedPackets());

        // A battle that is no boss encounter is left alone.
        PokemonBattle plain = BattleRegistry.startBattle(new BattleSide(new BattleActor("p1", ActorType.PLAYER, new Pokemon(100))),
                new BattleSide(new BattleActor("p2", ActorType.NPC, new Pokemon(400))));
        // The line is well formed, but the battle has no BossInstance, so nothing is sent.
        new BossDamageInstruction(plain.getActor("p2"), new BattleMessage(pokemon + "|25"), new BattleMessage(pokemon + "|25")).invoke(plain);
        assertEquals(List.of(), plain.getActor("p2").getReceivedPackets());
    }
}
