// Stand-in for Cobblemon's AI-driven actor: asks its BattleAI for each active Pokemon.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;

public class AIBattleActor extends BattleActor {
    private final BattleAI battleAI;

    public AIBattleActor(String showdownId, ActorType type, BattleAI battleAI, Pokemon... active) {
        super(showdownId, type, active);
        this.battleAI = battleAI;
    }

    public void onChoiceRequested() {
        List<ShowdownActionResponse> responses = new ArrayList<>();
        for (int i = 0; i < getActivePokemon().size(); i++) {
            // forceSwitch is always false here, whereas Cobblemon's actor takes it from the
            // request's forced switches.
            responses.add(battleAI.choose(getActivePokemon().get(i), getBattle(), getSide(), getRequest().getActive().get(i), false));
        }
        setActionResponses(responses);
    }
}
