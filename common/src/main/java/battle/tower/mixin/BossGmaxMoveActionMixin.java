/*
 * Once MoveActionResponse has built its Showdown string, the handler may replace it. It goes on
 * only when the acting Pokémon belongs to an AI actor whose battle the manager flags as a boss
 * encounter. It then finds the chosen move's slot by matching moveName in the moveset. If the max
 * move at that same index targets self, the result becomes a slot command with no target. Any
 * failed check leaves the original string as it was.
 */
package battle.tower.mixin;

import battle.tower.BattleTower;
import battle.tower.battle.BattleTowerManager;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Rewrites a boss Pokémon's Showdown move string when its Max Move targets itself.
 */
@Mixin(value = MoveActionResponse.class, remap = false)
public abstract class BossGmaxMoveActionMixin {

    /**
     * These fields are read from the same response whose string is being built; a null gimmickID
     * adds no suffix.
     */
    @Shadow private String gimmickID;
    @Shadow private String moveName;
    @Shadow private String targetPnx;

    /**
     * Injecting at RETURN means the original string already exists, so setReturnValue only
     * overrides it.
     */
    @Inject(
            method = "toShowdownString(Lcom/cobblemon/mod/common/battles/ActiveBattlePokemon;Lcom/cobblemon/mod/common/battles/ShowdownMoveset;)Ljava/lang/String;",
            at = @At("RETURN"),
            cancellable = true,
            remap = false
    )
    private void battleTower$activateBossGigantamax(
            ActiveBattlePokemon activeBattlePokemon,
            ShowdownMoveset moveset,
            CallbackInfoReturnable<String> cir
    ) {
        if (activeBattlePokemon == null) {
            return;
        }

        BattleActor actor = activeBattlePokemon.getActor();

        if (!(actor instanceof AIBattleActor)) {
            return;
        }

        PokemonBattle battle = actor.getBattle();
        // The lookup is keyed by battle id, so only battles registered as boss encounters are
        // rewritten.
        if (battle == null || !BattleTowerManager.isBossEncounterBattle(battle.getBattleId())) {
            return;
        }

        // The rewrite applies when the gimmick is max, or whenever the moveset reports it cannot
        // dynamax.
        if (moveset != null && moveset.getMoves() != null && moveset.getMaxMoves() != null
                && ("max".equals(gimmickID) || !moveset.getCanDynamax())) {

            int moveIndex = -1;

            // The first move whose id equals moveName wins; with no match moveIndex stays -1,
            // which the next check rejects.
            for (int i = 0; i < moveset.getMoves().size(); i++) {
                if (moveset.getMoves().get(i).getId().equals(moveName)) {
                    moveIndex = i;
                    break;
                }
            }

            // Moves and max moves are paired by index, and the bound check covers a max-move list
            // shorter than the move list.
            if (moveIndex >= 0 && moveIndex < moveset.getMaxMoves().size()
                    && moveset.getMaxMoves().get(moveIndex) != null
                    && moveset.getMaxMoves().get(moveIndex).getTarget().name().equalsIgnoreCase("self")) {

                // Showdown move slots are 1-based, so index 0 with gimmick max gives "move 1 max",
                // and index 1 without a gimmick gives "move 2". No target is appended.
                cir.setReturnValue("move " + (moveIndex + 1)
                        + (gimmickID != null ? " " + gimmickID : ""));
            }
        }

        if (!BattleTower.isMegaShowdownAvailable()) {
            return;
        }
    }
}
