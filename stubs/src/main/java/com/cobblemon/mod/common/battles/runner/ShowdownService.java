// Stand-in for Cobblemon's link to its Showdown engine.
package com.cobblemon.mod.common.battles.runner;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

public interface ShowdownService {
    void openConnection();

    /** Puts the battle's active Pokemon into Showdown. */
    void startBattle(PokemonBattle battle);

    /** Deals damage to a Pokemon in Showdown, interprets what Showdown prints and returns it. */
    String hit(PokemonBattle battle, String pnx, int damage);
}
