// Stand-in for Cobblemon's parsed Showdown line: |id|argument|argument...
package com.cobblemon.mod.common.api.battles.interpreter;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;

import kotlin.Pair;

public class BattleMessage {
    private final String[] parts;

    public BattleMessage(String rawMessage) {
        this.parts = rawMessage.split("\\|", -1);
    }

    public String getId() {
        return parts.length > 1 ? parts[1] : "";
    }

    public String argumentAt(int index) {
        return index + 2 < parts.length ? parts[index + 2] : null;
    }

    /** "p2a: uuid" as (p2a, uuid). */
    public Pair<String, String> pnxAndUuid(int index) {
        String argument = argumentAt(index);
        if (argument == null || !argument.contains(": ")) return null;
        String[] split = argument.split(": ", 2);
        return new Pair<>(split[0], split[1]);
    }

    public BattlePokemon battlePokemon(int index, PokemonBattle battle) {
        Pair<String, String> pnxAndUuid = pnxAndUuid(index);
        BattleActor actor = pnxAndUuid != null ? battle.getActor(pnxAndUuid.getFirst().substring(0, 2)) : null;
        if (actor == null) return null;
        for (ActiveBattlePokemon active : actor.getActivePokemon()) {
            if (active.getPNX().equals(pnxAndUuid.getFirst())) return active.getBattlePokemon();
        }
        return null;
    }
}
