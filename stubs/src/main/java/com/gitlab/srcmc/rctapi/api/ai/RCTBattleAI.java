// Stand-in for RCT API's trainer AI: the first move, with Dynamax or else Terastallization
// whenever the moveset offers it.
package com.gitlab.srcmc.rctapi.api.ai;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.MoveActionResponse;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;

public class RCTBattleAI implements BattleAI {

    @Override
    public ShowdownActionResponse choose(ActiveBattlePokemon pkmn, PokemonBattle battle, BattleSide aiSide,
            ShowdownMoveset moveset, boolean forceSwitch) {
        String gimmick = null;
        if (moveset.getCanDynamax() && moveset.getMaxMoves() != null) {
            gimmick = "max";
        } else if (moveset.getCanTerastallize() != null && !moveset.getCanTerastallize().isEmpty()) {
            gimmick = "terastal";
        }
        // Always plays the first move and ignores the battle, the side and forceSwitch, unlike RCT
        // API's AI, which weighs its options.
        return new MoveActionResponse(moveset.getMoves().get(0).getId(), null, gimmick);
    }
}
