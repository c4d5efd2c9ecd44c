/*
 * Intercepts the sided health update sent after damage is applied. For a non-player actor in an
 * unfinished boss battle, it swaps both packets for ones built from the boss instance's shared
 * health, looked up by battle ID. Every other case forwards the original packets unchanged. Both
 * paths call the real sendSidedUpdate themselves, because the redirect replaces the call outright.
 */
package battle.tower.mixin;

import battle.tower.battle.BossInstance;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.battles.interpreter.instructions.DamageInstruction;
import com.cobblemon.mod.common.net.messages.client.battle.BattleHealthChangePacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Replaces the health packets sent for non-player actors in an active boss battle
 * with the boss's shared health values.
 */
@Mixin(value = DamageInstruction.class, remap = false)
public class BossDamageInstructionMixin {

    /**
     * Targets the default-argument bridge of sendSidedUpdate, so the handler receives the battle,
     * the four arguments, a bit mask of omitted arguments and a marker.
     */
    @Redirect(
            method = "postActionEffect$lambda$0(Lcom/cobblemon/mod/common/battles/pokemon/BattlePokemon;Lkotlin/jvm/internal/Ref$BooleanRef;Ljava/lang/String;Lcom/cobblemon/mod/common/api/battles/interpreter/Effect;Lcom/cobblemon/mod/common/battles/pokemon/BattlePokemon;Lcom/cobblemon/mod/common/api/battles/model/PokemonBattle;Lcom/cobblemon/mod/common/battles/interpreter/instructions/DamageInstruction;Lcom/cobblemon/mod/common/battles/dispatch/CauserInstruction;)Lcom/cobblemon/mod/common/battles/dispatch/DispatchResult;",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/cobblemon/mod/common/api/battles/model/PokemonBattle;sendSidedUpdate$default(Lcom/cobblemon/mod/common/api/battles/model/PokemonBattle;Lcom/cobblemon/mod/common/api/battles/model/actor/BattleActor;Lcom/cobblemon/mod/common/api/net/NetworkPacket;Lcom/cobblemon/mod/common/api/net/NetworkPacket;ZILjava/lang/Object;)V",
                    remap = false
            ),
            remap = false
    )
    private static void battleTower$syncQueuedBossHealth(
            PokemonBattle battle,
            BattleActor source,
            NetworkPacket<?> allyPacket,
            NetworkPacket<?> opponentPacket,
            boolean sendToSpectators,
            int defaultMask,
            Object marker
    ) {
        BossInstance instance = battle != null && battle.getBattleId() != null
                ? BossInstance.getForBattle(battle.getBattleId())
                : null;

        // Rewrites only when the opponent packet is a health change; packets for player-owned
        // Pokémon keep their own health values.
        if (instance != null
                && !instance.isFinished()
                && source != null
                && source.getType() != ActorType.PLAYER
                && opponentPacket instanceof BattleHealthChangePacket opponentHealth) {

            // Opponents get a ratio, e.g. 150 of 300 gives 0.5; a max of zero yields 0 instead of
            // dividing by zero.
            float sharedRatio = instance.getMaxHealth() > 0.0f
                    ? instance.getCurrentHealth() / instance.getMaxHealth()
                    : 0.0f;

            NetworkPacket<?> correctedAlly = allyPacket;
            if (allyPacket instanceof BattleHealthChangePacket allyHealth) {
                // Allies are sent the absolute current health rather than the ratio, at the
                // original packet's position.
                correctedAlly = new BattleHealthChangePacket(
                        allyHealth.getPnx(),
                        instance.getCurrentHealth(),
                        null
                );
            }

            NetworkPacket<?> correctedOpponent = new BattleHealthChangePacket(
                    opponentHealth.getPnx(),
                    sharedRatio,
                    null
            );

            // Bit 8 of the mask means the caller omitted sendToSpectators, in which case false is
            // passed instead.
            battle.sendSidedUpdate(
                    source,
                    correctedAlly,
                    correctedOpponent,
                    (defaultMask & 8) != 0 ? false : sendToSpectators
            );
            // Returning here keeps the update from being sent a second time below.
            return;
        }

        battle.sendSidedUpdate(
                source,
                allyPacket,
                opponentPacket,
                (defaultMask & 8) != 0 ? false : sendToSpectators
        );
    }
}
