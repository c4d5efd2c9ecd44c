// Stand-in for Cobblemon's -damage instruction: sets the Pokemon's health from the private line,
// then sends health packets from the method the Kotlin build names postActionEffect$lambda$0.
package com.cobblemon.mod.common.battles.interpreter.instructions;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.interpreter.Effect;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.dispatch.CauserInstruction;
import com.cobblemon.mod.common.battles.dispatch.DispatchResult;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.net.messages.client.battle.BattleHealthChangePacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import kotlin.jvm.internal.Ref;

public class DamageInstruction implements CauserInstruction {
    private final BattleActor actor;
    private final BattleMessage publicMessage;
    private final BattleMessage privateMessage;

    public DamageInstruction(BattleActor actor, BattleMessage publicMessage, BattleMessage privateMessage) {
        this.actor = actor;
        this.publicMessage = publicMessage;
        this.privateMessage = privateMessage;
    }

    @Override
    public void invoke(PokemonBattle battle) {
        BattlePokemon pokemon = privateMessage.battlePokemon(0, battle);
        if (pokemon == null) return;
        String health = privateMessage.argumentAt(1);
        pokemon.getEffectedPokemon().setCurrentHealth(Integer.parseInt(health.split("/")[0]));
        postActionEffect$lambda$0(pokemon, new Ref.BooleanRef(), health, null, null, battle, this, this);
    }

    /**
     * Only the two health packets are sent and causedFaint, effect and source go unread, whereas
     * Cobblemon's instruction also uses them for fainting and the damage message.
     */
    private static DispatchResult postActionEffect$lambda$0(BattlePokemon battlePokemon, Ref.BooleanRef causedFaint, String health,
            Effect effect, BattlePokemon source, PokemonBattle battle, DamageInstruction instruction, CauserInstruction causer) {
        Pokemon pokemon = battlePokemon.getEffectedPokemon();
        String pnx = instruction.privateMessage.pnxAndUuid(0).getFirst();
        PokemonBattle.sendSidedUpdate$default(battle, instruction.actor,
                new BattleHealthChangePacket(pnx, pokemon.getCurrentHealth(), null),
                new BattleHealthChangePacket(pnx, (float) pokemon.getCurrentHealth() / pokemon.getMaxHealth(), null), false, 8, null);
        return DispatchResult.GO;
    }
}
