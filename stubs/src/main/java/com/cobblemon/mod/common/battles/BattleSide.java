// Stand-in for Cobblemon's battle side: its actors and their active Pokemon.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

import java.util.ArrayList;
import java.util.List;

public class BattleSide {
    private final List<BattleActor> actors;

    public BattleSide(BattleActor... actors) {
        this.actors = List.of(actors);
    }

    public List<BattleActor> getActors() {
        return actors;
    }

    public List<ActiveBattlePokemon> getActivePokemon() {
        List<ActiveBattlePokemon> active = new ArrayList<>();
        actors.forEach(actor -> active.addAll(actor.getActivePokemon()));
        return active;
    }
}
