package battle.tower.mixin;

import battle.tower.BattleTower;
import battle.tower.battle.BattleAiGimmickTracker;
import battle.tower.battle.BattleTowerManager;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;

import java.util.Random;
import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin that intercepts RCT API's AI move selection to manage gimmicks.
 * This ensures random delayed Dynamax/Terastallize usage and correct single/double battle mode handling.
 */
@Mixin(value = RCTBattleAI.class, remap = false)
public class ShowdownActionRequestMixin {
    
    // Source of the random turns at which gimmicks become available.
    @Unique
    private static final Random battleTower$random = new Random();
        
        /**
         * Intercepts move selection to manage gimmick usage timing and battle mode.
         * Runs before RCT API's choose() method to modify the moveset.
         */
    @Inject(
            method = "choose(Lcom/cobblemon/mod/common/battles/ActiveBattlePokemon;Lcom/cobblemon/mod/common/api/battles/model/PokemonBattle;Lcom/cobblemon/mod/common/battles/BattleSide;Lcom/cobblemon/mod/common/battles/ShowdownMoveset;Z)Lcom/cobblemon/mod/common/battles/ShowdownActionResponse;",
            at = @At("HEAD"),
            remap = false
    )
    private void battleTower$manageGimmicks(
            ActiveBattlePokemon pkmn,
            PokemonBattle battle,
            BattleSide aiSide,
            ShowdownMoveset moveset,
            boolean forceSwitch,
            CallbackInfoReturnable<ShowdownActionResponse> cir) {
        
        // Runs at HEAD and never cancels. It only edits the moveset in place before choose() reads
        // it.
        if (battle == null || battle.getBattleId() == null) {
            return;
        }
        
        UUID battleId = battle.getBattleId();
        
        // Only manage gimmicks for Battle Tower battles.
        // Non-BT encounters use RCT API defaults.
        if (!battleTower$isBattleTowerBattle(battleId)) {
            // Drop any gimmick tracking data held for this battle.
            BattleAiGimmickTracker.cleanup(battleId);
            return;
        }

        if (forceSwitch || moveset == null) {
            return;
        }

        // A boss member with a G-Max factor loses both Dynamax and Tera. This happens before any
        // turn delay or slot choice.
        if (BattleTowerManager.isBossEncounterBattle(battleId)
            && pkmn != null
            && pkmn.getBattlePokemon() != null
            && pkmn.getBattlePokemon().getOriginalPokemon() != null
            && pkmn.getBattlePokemon().getOriginalPokemon().getGmaxFactor()) {
            // G-Max-only boss members must always use their non-gimmick moveset.
            moveset.setCanDynamax(false);
            moveset.setMaxMoves(null);
            moveset.setCanTerastallize(null);
            return;
        }

        boolean teraDisabled = BattleTower.isNoTeraBattle(battleId);
        boolean dynamaxDisabled = BattleTower.isNoDynamaxBattle(battleId);

        // ========== DYNAMAX MANAGEMENT ==========
        if (dynamaxDisabled) {
            // Ensure Dynamax never appears in restricted encounter types.
            moveset.setCanDynamax(false);
            moveset.setMaxMoves(null);
        } else if (moveset.getCanDynamax()) {
            // Delay Dynamax to a random, difficulty-based turn.
            int currentTurn = battle.getTurn();
            // Dynamax stays hidden while the battle turn is below the drawn turn. With a drawn
            // turn of 3, turns 1 and 2 hide it.
            int allowedDynamaxTurn = BattleAiGimmickTracker.getOrCreateDynamaxAllowedTurn(
                battleId,
                () -> battleTower$getRandomDynamaxTurn(battleTower$getDifficultyForBattle(battleId))
            );
            if (currentTurn < allowedDynamaxTurn) {
                moveset.setCanDynamax(false);
                moveset.setMaxMoves(null);
            } else if (battleTower$isStandardDoublesBattle(battleId)
                && !battleTower$isPreferredDoublesDynamaxSlot(pkmn, aiSide)) {
                moveset.setCanDynamax(false);
                moveset.setMaxMoves(null);
            }
        }

        // ========== TERASTALLIZE MANAGEMENT ==========
        if (teraDisabled) {
            // Ensure Terastallize never appears in restricted encounter types.
            moveset.setCanTerastallize(null);
            return;
        }

        // Prevent double-gimmick: if this Pokemon has a Gigantamax factor and Dynamax/Max Move
        // IS available, clear tera so the Pokemon can only use Dynamax instead.
        boolean hasGmaxFactor = false;
        if (pkmn != null && pkmn.getBattlePokemon() != null
                && pkmn.getBattlePokemon().getOriginalPokemon() != null) {
            hasGmaxFactor = pkmn.getBattlePokemon().getOriginalPokemon().getGmaxFactor();
            // When Dynamax is disabled, a G-Max factor no longer blocks Tera.
            if (hasGmaxFactor && !dynamaxDisabled) {
                moveset.setCanTerastallize(null);
                return;
            }
        }

        // A null or empty Tera list means there is nothing to delay.
        if (moveset.getCanTerastallize() != null && !moveset.getCanTerastallize().isEmpty()) {
            // Delay Terastallize to a random, difficulty-based turn.
            int currentTurn = battle.getTurn();
            int allowedTeraTurn = BattleAiGimmickTracker.getOrCreateTeraAllowedTurn(
                battleId,
                () -> battleTower$getRandomTeraTurn(battleTower$getDifficultyForBattle(battleId))
            );
            if (currentTurn < allowedTeraTurn) {
                moveset.setCanTerastallize(null);
                return;
            }
            if (battleTower$isStandardDoublesBattle(battleId)
                && !battleTower$isPreferredDoublesTeraSlot(pkmn, aiSide, dynamaxDisabled)) {
                moveset.setCanTerastallize(null);
                return;
            }
        }
    }
    
    /**
     * Generate random turn number for Terastallize usage.
     * Range varies by difficulty level for appropriate challenge scaling.
     */
    @Unique
    private static int battleTower$getRandomTeraTurn(String difficulty) {
        // A null difficulty and any unknown name both fall to the default branch, which matches
        // "easy".
        if (difficulty == null) difficulty = "medium";
        
        // Turn ranges scale with difficulty.
        // These values determine when AI can first use Terastallize in battle.
        return switch (difficulty.toLowerCase()) {
            // easy/default: nextInt(3)+2 gives turns 2 to 4. hard: 1 to 3. extreme: nextInt(2)+1
            // gives 1 to 2.
            case "easy" -> battleTower$random.nextInt(3) + 2;
            case "hard" -> battleTower$random.nextInt(3) + 1;
            case "extreme" -> battleTower$random.nextInt(2) + 1;
            default -> battleTower$random.nextInt(3) + 2;
        };
    }

    /**
     * These ranges must stay the same as the Tera ranges.
     */
    @Unique
    private static int battleTower$getRandomDynamaxTurn(String difficulty) {
        if (difficulty == null) difficulty = "medium";

        // Same turn ranges as Terastallize for each difficulty.
        return switch (difficulty.toLowerCase()) {
            case "easy" -> battleTower$random.nextInt(3) + 2;
            case "hard" -> battleTower$random.nextInt(3) + 1;
            case "extreme" -> battleTower$random.nextInt(2) + 1;
            default -> battleTower$random.nextInt(3) + 2;
        };
    }

    @Unique
    private static String battleTower$getDifficultyForBattle(UUID battleId) {
        return BattleTower.getBattleDifficulty(battleId);
    }

    @Unique
    private static boolean battleTower$isStandardDoublesBattle(UUID battleId) {
        return "DOUBLES".equals(BattleTower.getBattleMode(battleId));
    }

    /**
     * Picks the eligible active Pokemon with the lowest PNX, compared as a string. With p2a and
     * p2b both eligible, only p2a keeps Tera. A missing side or Pokemon, or no eligible candidate,
     * leaves Tera allowed.
     */
    @Unique
    private static boolean battleTower$isPreferredDoublesTeraSlot(
        ActiveBattlePokemon currentPokemon,
        BattleSide aiSide,
        boolean dynamaxDisabled
    ) {
        if (currentPokemon == null || aiSide == null) {
            return true;
        }

        ActiveBattlePokemon preferredTeraUser = null;
        for (ActiveBattlePokemon candidate : aiSide.getActivePokemon()) {
            if (!battleTower$canBePreferredTeraUser(candidate, dynamaxDisabled)) {
                continue;
            }
            if (preferredTeraUser == null || candidate.getPNX().compareTo(preferredTeraUser.getPNX()) < 0) {
                preferredTeraUser = candidate;
            }
        }

        return preferredTeraUser == null || preferredTeraUser.getPNX().equals(currentPokemon.getPNX());
    }

    @Unique
    private static boolean battleTower$isPreferredDoublesDynamaxSlot(ActiveBattlePokemon currentPokemon, BattleSide aiSide) {
        if (currentPokemon == null || aiSide == null) {
            return true;
        }

        ActiveBattlePokemon preferredDynamaxUser = null;
        for (ActiveBattlePokemon candidate : aiSide.getActivePokemon()) {
            if (!battleTower$canBePreferredDynamaxUser(candidate)) {
                continue;
            }
            if (preferredDynamaxUser == null || candidate.getPNX().compareTo(preferredDynamaxUser.getPNX()) < 0) {
                preferredDynamaxUser = candidate;
            }
        }

        return preferredDynamaxUser == null || preferredDynamaxUser.getPNX().equals(currentPokemon.getPNX());
    }

    /**
     * Excludes G-Max-factor holders unless Dynamax is disabled. This mirrors the rule that such
     * Pokemon lose Tera above.
     */
    @Unique
    private static boolean battleTower$canBePreferredTeraUser(ActiveBattlePokemon candidate, boolean dynamaxDisabled) {
        if (candidate == null || candidate.getBattlePokemon() == null || candidate.getBattlePokemon().getOriginalPokemon() == null) {
            return false;
        }

        Pokemon originalPokemon = candidate.getBattlePokemon().getOriginalPokemon();
        if (originalPokemon.getTeraType() == null) {
            return false;
        }

        return dynamaxDisabled || !originalPokemon.getGmaxFactor();
    }

    /**
     * Any active Pokemon with an original Pokemon qualifies, so Dynamax goes to the lowest PNX
     * slot.
     */
    @Unique
    private static boolean battleTower$canBePreferredDynamaxUser(ActiveBattlePokemon candidate) {
        return candidate != null
            && candidate.getBattlePokemon() != null
            && candidate.getBattlePokemon().getOriginalPokemon() != null;
    }
    
    /**
         * Check if this battle is a Battle Tower battle.
         * Only Battle Tower battles should have managed gimmick behavior.
         */
    @Unique
    private static boolean battleTower$isBattleTowerBattle(UUID battleId) {
        // Track battles started through our BattleTowerManager.
        return BattleTowerManager.isBattleTowerBattle(battleId);
    }

}
