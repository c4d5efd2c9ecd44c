// Stand-in for Cobblemon's Pokemon in battle; the stand-in fights with the original itself.
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

public class BattlePokemon {
    private final Pokemon pokemon;

    public BattlePokemon(Pokemon pokemon) {
        this.pokemon = pokemon;
    }

    public Pokemon getOriginalPokemon() { return pokemon; }
    public Pokemon getEffectedPokemon() { return pokemon; }
}
