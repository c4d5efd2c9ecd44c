// Stand-in for Cobblemon's Showdown service: a real GraalJS context holding a small JavaScript
// stand-in of Showdown (showdown-standin.js).
package com.cobblemon.mod.common.battles.runner.graal;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.ShowdownInterpreter;
import com.cobblemon.mod.common.battles.runner.ShowdownService;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.graalvm.polyglot.Context;

public class GraalShowdownService implements ShowdownService {
    private Context context;

    @Override
    public void openConnection() {
        context = Context.newBuilder("js").allowAllAccess(true).option("engine.WarnInterpreterOnly", "false").build();
        try (InputStream in = GraalShowdownService.class.getResourceAsStream("/showdown-standin.js")) {
            context.eval("js", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void startBattle(PokemonBattle battle) {
        // Only each active Pokemon's health is handed in, with no players, teams or start command
        // as Cobblemon's service writes to Showdown.
        for (BattleActor actor : battle.getActors()) {
            for (ActiveBattlePokemon active : actor.getActivePokemon()) {
                Pokemon pokemon = active.getBattlePokemon().getEffectedPokemon();
                context.getBindings("js").getMember("addPokemon").execute(battle.getBattleId().toString(), active.getPNX(),
                        pokemon.getUuid().toString(), pokemon.getCurrentHealth(), pokemon.getMaxHealth());
            }
        }
    }

    @Override
    public String hit(PokemonBattle battle, String pnx, int damage) {
        String output = context.getBindings("js").getMember("hit").execute(battle.getBattleId().toString(), pnx, damage).asString();
        ShowdownInterpreter.INSTANCE.interpret(battle, output);
        return output;
    }
}
