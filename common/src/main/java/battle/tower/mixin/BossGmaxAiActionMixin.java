/*
 * In a boss-encounter battle, before an AI actor's responses are stored, upgrades at most one move
 * response to its Max form by setting the gimmick "max". The Pokémon must have the G-Max factor
 * and a Dynamax-capable moveset.
 */
package battle.tower.mixin;

import battle.tower.battle.BattleTowerManager;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.InBattleGimmickMove;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Activates Gigantamax on a boss Pokémon's queued action.
 */
@Mixin(value = BattleActor.class, remap = false)
public abstract class BossGmaxAiActionMixin {

    /**
     * Runs before the responses are stored and cannot cancel; it changes the response objects in
     * place, so the stored actions carry the gimmick.
     */
    @Inject(
            method = "setActionResponses(Ljava/util/List;)V",
            at = @At("HEAD"),
            remap = false
    )
    private void battleTower$activateGmaxForBossAi(List<ShowdownActionResponse> responses, CallbackInfo ci) {
        BattleActor actor = (BattleActor) (Object) this;

        // Player actors and a null list are left untouched.
        if (!(actor instanceof AIBattleActor) || responses == null) {
            return;
        }

        PokemonBattle battle = actor.getBattle();
        if (battle == null || !BattleTowerManager.isBossEncounterBattle(battle.getBattleId())) {
            return;
        }

        List<ActiveBattlePokemon> activePokemon = actor.getActivePokemon();
        List<ShowdownMoveset> moveSets = actor.getRequest() != null
                ? actor.getRequest().getActive()
                : null;

        if (moveSets == null) {
            return;
        }

        // Responses, active slots and request movesets are matched by position, and the loop stops
        // at the shortest of the three lists.
        for (int i = 0; i < responses.size() && i < activePokemon.size() && i < moveSets.size(); i++) {
            if (!(responses.get(i) instanceof MoveActionResponse response)) {
                continue;
            }

            ActiveBattlePokemon active = activePokemon.get(i);
            BattlePokemon battlePokemon = active.getBattlePokemon();
            Pokemon pokemon = battlePokemon != null ? battlePokemon.getEffectedPokemon() : null;
            ShowdownMoveset moveset = moveSets.get(i);

            // Skips responses that already name a gimmick, and Pokémon without the G-Max factor or
            // a Dynamax-capable moveset.
            if (pokemon == null || !pokemon.getGmaxFactor() || !moveset.getCanDynamax()
                    || moveset.getMaxMoves() == null || response.getGimmickID() != null) {
                continue;
            }

            // The chosen move's position in the moveset picks the Max move at the same position;
            // e.g. the third move maps to the third Max move.
            int moveIndex = -1;
            for (int move = 0; move < moveset.getMoves().size(); move++) {
                if (moveset.getMoves().get(move).getId().equals(response.getMoveName())) {
                    moveIndex = move;
                    break;
                }
            }

            if (moveIndex < 0 || moveIndex >= moveset.getMaxMoves().size()) {
                continue;
            }

            InBattleGimmickMove maxMove = moveset.getMaxMoves().get(moveIndex);
            if (maxMove == null || maxMove.getDisabled()) {
                continue;
            }

            response.setGimmickID("max");

            // A Max move whose target is self is aimed at the user's own position.
            if (maxMove.getTarget().name().equalsIgnoreCase("self")) {
                response.setTargetPnx(active.getPNX());
            }

            // Stops after the first upgraded response, so at most one Pokémon per call gets the
            // gimmick.
            return;
        }
    }
}
