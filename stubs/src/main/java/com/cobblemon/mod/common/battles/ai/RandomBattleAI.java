// Stand-in for Cobblemon's own AI, as wild Pokemon use: a random move, no gimmick.
package com.cobblemon.mod.common.battles.ai;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;

import java.util.Random;

public class RandomBattleAI implements BattleAI {
    private final Random random = new Random();

    @Override
    public ShowdownActionResponse choose(ActiveBattlePokemon activeBattlePokemon, PokemonBattle battle, BattleSide aiSide,
            ShowdownMoveset moveset, boolean forceSwitch) {
        // forceSwitch is ignored and no target is given, unlike Cobblemon's RandomBattleAI, which
        // switches when forced.
        return new MoveActionResponse(moveset.getMoves().get(random.nextInt(moveset.getMoves().size())).getId(), null, null);
    }
}
