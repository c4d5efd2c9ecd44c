// Stand-in for Cobblemon's answer to a Showdown request.
package com.cobblemon.mod.common.battles;

public abstract class ShowdownActionResponse {
    public abstract String toShowdownString(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset moveset);
}
