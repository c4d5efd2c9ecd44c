/*
 * Holds what other code asks about a battle by ID: the rules of tower battles, stored here, and
 * whether it is a boss encounter, answered from BossInstance's own battle map. The tower's
 * encounter code registers a battle before these queries matter. deferBossOpeningAiChoice returns
 * true when it has taken over an actor's choice request, and false when the caller should answer
 * the request as usual.
 */
package battle.tower.battle;

import battle.tower.showdown.ShowdownRegistrar;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

/**
 * Knows which battles the tower started, with their rules, and which are boss encounters.
 */
public class BattleTowerManager {

    /** The rules the tower set for one battle. */
    public record TowerBattle(String difficulty, String mode, boolean noTera, boolean noDynamax) {}

    /**
     * Keyed by battle UUID; registering the same ID again replaces its rules.
     */
    private static final Map<UUID, TowerBattle> TOWER_BATTLES = new ConcurrentHashMap<>();
    // AI actors of boss encounters whose opening choice was already requested. Weak, since
    // nothing tells the manager when a battle is over.
    private static final Set<AIBattleActor> OPENED_ACTORS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /** Called by the tower's encounter code when it starts a battle. */
    public static void registerTowerBattle(UUID battleId, String difficulty, String mode, boolean noTera, boolean noDynamax) {
        TOWER_BATTLES.put(battleId, new TowerBattle(difficulty, mode, noTera, noDynamax));
    }

    /** Called by the tower's encounter code when a battle fights the given boss. */
    public static void registerBossEncounter(PokemonBattle battle, BossInstance instance) {
        instance.addBattle(battle);
    }

    public static TowerBattle getTowerBattle(UUID battleId) {
        // A null ID returns null without reaching the map, since ConcurrentHashMap rejects null
        // keys.
        return battleId != null ? TOWER_BATTLES.get(battleId) : null;
    }

    public static boolean isBattleTowerBattle(UUID battleId) {
        return getTowerBattle(battleId) != null;
    }

    public static boolean isBossEncounterBattle(UUID battleId) {
        // Same null guard as getTowerBattle, for BossInstance's map.
        return battleId != null && BossInstance.getForBattle(battleId) != null;
    }

    /**
     * Defers the first choice request of an AI actor in a boss encounter: the bossbattle volatile
     * is applied on the Showdown thread, and the choice is requested again after it, so the AI
     * chooses once the boss carries the volatile. Later requests are not deferred.
     */
    public static boolean deferBossOpeningAiChoice(AIBattleActor actor) {
        PokemonBattle battle = actor.getBattle();
        // The add runs last in the condition, so an actor is recorded only for a boss encounter. A
        // second request from the same actor makes add return false, so it is answered normally.
        if (battle == null || !isBossEncounterBattle(battle.getBattleId()) || !OPENED_ACTORS.add(actor)) {
            return false;
        }
        ShowdownRegistrar.applyBossBattleCondition(battle);
        // kotlin.Unit is returned because the queue takes a Kotlin function; the request runs
        // after the condition's work already queued on that thread.
        Cobblemon.INSTANCE.getShowdownThread().queue(service -> {
            actor.onChoiceRequested();
            return Unit.INSTANCE;
        });
        return true;
    }
}
