/*
 * Hooks the start of an AI battle actor's choice request and skips the normal AI choice whenever
 * the battle manager asks to defer a boss's opening move.
 */
package battle.tower.mixin;

import battle.tower.battle.BattleTowerManager;

import com.cobblemon.mod.common.api.battles.model.actor.AIBattleActor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AIBattleActor.class, remap = false)
public class BossAIBattleActorMixin {

    @Inject(
            method = "onChoiceRequested()V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void battleTower$deferOpeningBossAiChoice(CallbackInfo ci) {
        AIBattleActor actor = (AIBattleActor) (Object) this;

        // The original method body is skipped only when this returns true; otherwise the AI
        // chooses as usual.
        if (BattleTowerManager.deferBossOpeningAiChoice(actor)) {
            ci.cancel();
        }
    }
}
