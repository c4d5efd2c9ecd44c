package battle.tower.showdown;

import battle.tower.BattleTower;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ShowdownInterpreter;
import com.cobblemon.mod.common.battles.dispatch.InstructionSet;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;
import com.cobblemon.mod.common.battles.runner.graal.GraalShowdownService;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function6;

/**
 * Registers boss-specific hooks with the Cobblemon showdown engine.
 * <p>
 * Handles two responsibilities:
 * <ol>
 *   <li>Applying the "bossbattle" volatile to the boss Pokemon ("p2a") in the
 *       showdown battle.</li>
 *   <li>Registering a showdown message handler for "-bossdamage" messages that
 *       translates damage percentages into the boss's HP.</li>
 * </ol>
 */
public class ShowdownRegistrar {

    /**
     * Applies the "bossbattle" volatile to the showdown Pokemon "p2a"
     * for the given battle, unless it already has it.
     */
    public static void applyBossBattleCondition(PokemonBattle battle) {
        if (battle == null || battle.getBattleId() == null) return;

        // The work is queued on the Showdown thread, so the volatile is applied later and not
        // within this call.
        Cobblemon.INSTANCE.getShowdownThread().queue(service -> {
            if (service instanceof GraalShowdownService graal) {
                try {
                    Object context = graal.getClass().getMethod("getContext").invoke(graal);
                    // The battle id is a UUID, so it contains only hex digits and hyphens and
                    // cannot break the quoted JS string.
                    String script = "(() => { const stream = battleMap.get('" + battle.getBattleId() + "');"
                            + " const showdownBattle = stream && stream.battle;"
                            + " const pokemon = showdownBattle && showdownBattle.getPokemonByPNX('p2a');"
                            + " if (!pokemon) return false;"
                            + " if (pokemon.volatiles && pokemon.volatiles.bossbattle) return true;"
                            + " return !!pokemon.addVolatile('bossbattle'); })()";
                    Object result = context.getClass().getMethod("eval", String.class, CharSequence.class).invoke(context, "js", script);
                    boolean applied = (Boolean) result.getClass().getMethod("asBoolean").invoke(result);
                    if (!applied) {
                        BattleTower.LOGGER.warn("[BossCondition] Showdown boss Pokémon was not ready for battle {}", battle.getBattleId());
                    }
                } catch (Exception e) {
                    BattleTower.LOGGER.error("[BossCondition] Failed to apply bossbattle to battle {}", battle.getBattleId(), e);
                }
            } else {
                BattleTower.LOGGER.warn("[BossCondition] Cannot apply bossbattle to battle {} because the active Showdown service is not Graal", battle.getBattleId());
            }
            // The queued Kotlin function has to return Unit.
            return Unit.INSTANCE;
        });
    }

    /**
     * Registers the "-bossdamage" message handler with the Cobblemon showdown
     * interpreter, producing a {@link BossDamageInstruction} for each message.
     */
    @SuppressWarnings("unchecked")
    public static void registerBossDamageInstruction() {
        try {
            // The handler map is a private field of the interpreter singleton, so it is read by
            // reflection.
            Field field = ShowdownInterpreter.class.getDeclaredField("splitInstructionParser");
            field.setAccessible(true);
            Map<String, Function6<PokemonBattle, BattleActor, InstructionSet, BattleMessage, BattleMessage, Iterator<BattleMessage>, InterpreterInstruction>> map =
                    (Map<String, Function6<PokemonBattle, BattleActor, InstructionSet, BattleMessage, BattleMessage, Iterator<BattleMessage>, InterpreterInstruction>>) field.get(ShowdownInterpreter.INSTANCE);
            // put replaces any handler already registered under this key, so calling this again
            // only overwrites it. The handler uses only the actor and the two messages.
            map.put("-bossdamage", (battle, actor, instructionSet, publicMessage, privateMessage, messageIterator) ->
                    new BossDamageInstruction(actor, publicMessage, privateMessage));
        } catch (Exception e) {
            BattleTower.LOGGER.error("[BossDamage] Failed to register '-bossdamage' handler", e);
        }
    }
}
