/*
 * Remembers one drawn turn per battle for each gimmick: the first caller's supplier decides the
 * turn, and later callers get the stored value while their own supplier is ignored.
 * computeIfAbsent on a ConcurrentHashMap keeps this true across threads.
 */
package battle.tower.battle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntSupplier;

/**
 * Holds, per battle, the turn drawn for the AI's first Dynamax and first Terastallization, so the
 * draw happens once per battle.
 */
public class BattleAiGimmickTracker {
    private static final Map<UUID, Integer> DYNAMAX_TURNS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> TERA_TURNS = new ConcurrentHashMap<>();

    public static int getOrCreateDynamaxAllowedTurn(UUID battleId, IntSupplier draw) {
        return DYNAMAX_TURNS.computeIfAbsent(battleId, id -> draw.getAsInt());
    }

    public static int getOrCreateTeraAllowedTurn(UUID battleId, IntSupplier draw) {
        return TERA_TURNS.computeIfAbsent(battleId, id -> draw.getAsInt());
    }

    /**
     * Drops both turns, so the next getOrCreate call for this ID draws again.
     */
    public static void cleanup(UUID battleId) {
        DYNAMAX_TURNS.remove(battleId);
        TERA_TURNS.remove(battleId);
    }
}
