/*
 * Drives RCT AI actors in tower-registered battles through choice requests and reads the Showdown
 * command each one writes, to pin down when Dynamax and Terastallization are chosen. Some tests
 * preset the turns in BattleAiGimmickTracker with fixed suppliers, since the tracker keeps the
 * first value. Where the AI draws the turns itself, they are read back afterwards with a supplier
 * of -1, which shows up only if nothing was stored. The last tests cover boss encounters, whose
 * first request is deferred to the Showdown thread, and battles the tower never registered.
 */
package battle.tower.battle;

import static battle.tower.TestHost.battle;
import static battle.tower.TestHost.moveset;
import static battle.tower.TestHost.pokemon;
import static battle.tower.TestHost.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import battle.tower.TestHost;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.battles.MoveTarget;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.ai.RandomBattleAI;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Tower AI gimmick timing and boss Gigantamax, read back from the choice the AI actor writes. */
class AiGimmickTest {

    private static AIBattleActor trainer(BattleAI ai, Pokemon... team) {
        return new AIBattleActor("p2", ActorType.NPC, ai, team);
    }

    /** Requests a choice at the given turn (a request brings fresh movesets) and returns the choice written. */
    private static String choose(AIBattleActor actor, int turn, ShowdownMoveset... movesets) {
        // The turn is set before the request because the AI compares it with the drawn turn; the
        // last written line is then this call's choice.
        PokemonBattle battle = actor.getBattle();
        battle.setTurn(turn);
        request(actor, movesets);
        actor.onChoiceRequested();
        List<String> written = battle.getShowdownInput();
        return written.get(written.size() - 1);
    }

    private static AIBattleActor towerTrainer(String difficulty, String mode, boolean noTera, boolean noDynamax, Pokemon... team) {
        AIBattleActor actor = trainer(new RCTBattleAI(), team);
        // The battle exists here only to give the rules an ID; the actor stays linked to it for
        // later getBattle calls.
        BattleTowerManager.registerTowerBattle(battle(actor).getBattleId(), difficulty, mode, noTera, noDynamax);
        return actor;
    }

    @Test
    void dynamaxAndTeraWaitForTheirDrawnTurns() {
        AIBattleActor actor = towerTrainer("hard", "SINGLES", false, false, pokemon(100, false, "fire"));
        UUID id = actor.getBattle().getBattleId();
        // Presetting both turns before any choice means the AI's own draw never runs: Dynamax is
        // allowed from turn 3, Tera from turn 4.
        BattleAiGimmickTracker.getOrCreateDynamaxAllowedTurn(id, () -> 3);
        BattleAiGimmickTracker.getOrCreateTeraAllowedTurn(id, () -> 4);
        // Turn 2 is before both drawn turns, so a plain move is written even though Dynamax and
        // Tera are offered.
        assertEquals(">p2 move 1", choose(actor, 2, moveset(MoveTarget.normal, "fire")));
        // At turn 3 Dynamax is allowed, while Tera, drawn for 4, is not yet.
        assertEquals(">p2 move 1 max", choose(actor, 3, moveset(MoveTarget.normal, "fire")));

        // With no Max Move offered, turn 3 still gives a plain move, since Tera waits for turn 4.
        assertEquals(">p2 move 1", choose(actor, 3, moveset(null, "fire")));
        assertEquals(">p2 move 1 terastal", choose(actor, 4, moveset(null, "fire")));
    }

    @Test
    void drawnTurnRangeFollowsTheDifficulty() {
        for (String difficulty : new String[]{"easy", "medium", "hard", "extreme"}) {
            // Expected ranges: easy and medium 2 to 4, hard 1 to 3, extreme 1 to 2.
            int low = difficulty.equals("easy") || difficulty.equals("medium") ? 2 : 1;
            int high = difficulty.equals("extreme") ? 2 : low + 2;
            // Forty fresh battles per difficulty sample the random draw; one request offering only
            // Dynamax and one offering only Tera make the AI draw both turns.
            for (int i = 0; i < 40; i++) {
                AIBattleActor actor = towerTrainer(difficulty, "SINGLES", false, false, pokemon(100, false, "fire"));
                choose(actor, 1, moveset(MoveTarget.normal, null));
                choose(actor, 1, moveset(null, "fire"));
                UUID id = actor.getBattle().getBattleId();
                // A -1 supplier cannot replace a stored turn, so these calls just read back what
                // the AI drew.
                int dynamax = BattleAiGimmickTracker.getOrCreateDynamaxAllowedTurn(id, () -> -1);
                int tera = BattleAiGimmickTracker.getOrCreateTeraAllowedTurn(id, () -> -1);
                assertTrue(dynamax >= low && dynamax <= high && tera >= low && tera <= high, difficulty + ": " + dynamax + ", " + tera);
            }
        }
    }

    @Test
    void doublesKeepEachGimmickForTheLowestEligibleSlot() {
        AIBattleActor actor = towerTrainer("extreme", "DOUBLES", false, false, pokemon(100, false, "fire"), pokemon(100, false, "water"));
        BattleAiGimmickTracker.getOrCreateDynamaxAllowedTurn(actor.getBattle().getBattleId(), () -> 1);
        BattleAiGimmickTracker.getOrCreateTeraAllowedTurn(actor.getBattle().getBattleId(), () -> 1);
        // In doubles slot a, the lowest eligible slot, gets the gimmick, and slot b's move stays
        // plain.
        assertEquals(">p2 move 1 max, move 1", choose(actor, 1, moveset(MoveTarget.normal, null), moveset(MoveTarget.normal, null)));
        assertEquals(">p2 move 1 terastal, move 1", choose(actor, 1, moveset(null, "fire"), moveset(null, "water")));

        // A G-Max member gives up Tera, so Tera goes to its partner.
        AIBattleActor gmax = towerTrainer("extreme", "DOUBLES", false, false, pokemon(100, true, "fire"), pokemon(100, false, "water"));
        BattleAiGimmickTracker.getOrCreateTeraAllowedTurn(gmax.getBattle().getBattleId(), () -> 1);
        assertEquals(">p2 move 1, move 1 terastal", choose(gmax, 1, moveset(null, "fire"), moveset(null, "water")));
    }

    @Test
    void restrictedBattlesNeverOfferTheGimmick() {
        AIBattleActor noTera = towerTrainer("extreme", "SINGLES", true, false, pokemon(100, false, "fire"));
        // Turn 9 lies beyond every difficulty's drawn range, so only the rule flag can be holding
        // the gimmick back.
        assertEquals(">p2 move 1", choose(noTera, 9, moveset(null, "fire")));

        AIBattleActor noDynamax = towerTrainer("extreme", "SINGLES", false, true, pokemon(100, false, null));
        assertEquals(">p2 move 1", choose(noDynamax, 9, moveset(MoveTarget.normal, null)));
    }

    @Test
    void gmaxBossMemberGetsNeitherGimmick() throws Exception {
        AIBattleActor actor = towerTrainer("extreme", "SINGLES", false, false, pokemon(100, true, "fire"));
        // A 1000 pool over a 100 HP Pokemon; registering the boss makes this actor's first request
        // deferred.
        BattleTowerManager.registerBossEncounter(actor.getBattle(), new BossInstance(1000, 100));
        request(actor, moveset(MoveTarget.normal, "fire"));
        actor.getBattle().setTurn(9);
        actor.onChoiceRequested();
        // The opening choice is made on the Showdown thread, once the boss condition is applied.
        TestHost.onShowdown(service -> null);
        // Exactly one command, and a plain one: as a boss member with a G-Max factor, the Pokemon
        // gets neither Dynamax nor Tera, even at turn 9.
        assertEquals(List.of(">p2 move 1"), actor.getBattle().getShowdownInput());
    }

    @Test
    void otherBattlesKeepRctDefaultsAndLoseTheirTracking() {
        // This battle is never registered with the tower, so the RCT AI keeps its own behaviour.
        AIBattleActor actor = trainer(new RCTBattleAI(), pokemon(100, false, null));
        UUID id = battle(actor).getBattleId();
        // A stored turn of 5 does not hold back Dynamax at turn 1 here, because outside the tower
        // the stored turn is not applied.
        BattleAiGimmickTracker.getOrCreateDynamaxAllowedTurn(id, () -> 5);
        assertEquals(">p2 move 1 max", choose(actor, 1, moveset(MoveTarget.normal, null)));
        // -1 comes back because the choice dropped the stored turn, so the supplier ran again.
        assertEquals(-1, BattleAiGimmickTracker.getOrCreateDynamaxAllowedTurn(id, () -> -1));
    }

    @Test
    void gmaxBossOfTheHostAiDynamaxesWithoutTargetingItself() throws Exception {
        AIBattleActor boss = trainer(new RandomBattleAI(), pokemon(100, true, null));
        BattleTowerManager.registerBossEncounter(battle(boss), new BossInstance(1000, 100));
        // The only Max Move offered targets the user itself.
        request(boss, moveset(MoveTarget.self, null));
        boss.onChoiceRequested();
        // Waits out the deferred opening request before the input is read.
        TestHost.onShowdown(service -> null);
        assertEquals(List.of(">p2 move 1 max"), boss.getBattle().getShowdownInput());

        AIBattleActor wild = trainer(new RandomBattleAI(), pokemon(100, true, null));
        battle(wild);
        // The same G-Max Pokemon and self-targeting Max Move outside a boss encounter give a plain
        // move.
        assertEquals(">p2 move 1", choose(wild, 1, moveset(MoveTarget.self, null)));
    }
}
