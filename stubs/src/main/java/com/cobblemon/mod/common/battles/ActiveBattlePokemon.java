// Stand-in for Cobblemon's battle position (PNX such as p2a) and the Pokemon in it.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

public class ActiveBattlePokemon {
    private final BattleActor actor;
    private final String pnx;
    private final BattlePokemon battlePokemon;

    public ActiveBattlePokemon(BattleActor actor, String pnx, BattlePokemon battlePokemon) {
        this.actor = actor;
        this.pnx = pnx;
        this.battlePokemon = battlePokemon;
    }

    public BattleActor getActor() { return actor; }
    public String getPNX() { return pnx; }
    public BattlePokemon getBattlePokemon() { return battlePokemon; }
}
