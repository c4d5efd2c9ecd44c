// Stand-in for Cobblemon's battle registry: starts a battle in Java and in Showdown.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

import kotlin.Unit;

public final class BattleRegistry {

    public static PokemonBattle startBattle(BattleSide side1, BattleSide side2) {
        PokemonBattle battle = new PokemonBattle(side1, side2);
        Cobblemon.INSTANCE.getShowdownThread().queue(service -> {
            service.startBattle(battle);
            return Unit.INSTANCE;
        });
        return battle;
    }
}
