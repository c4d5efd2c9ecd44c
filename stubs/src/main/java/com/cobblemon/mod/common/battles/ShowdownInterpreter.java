// Stand-in for Cobblemon's Showdown interpreter: turns the split messages that Showdown prints
// into instructions, through the parsers registered by message type.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.dispatch.InstructionSet;
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction;
import com.cobblemon.mod.common.battles.interpreter.instructions.DamageInstruction;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.functions.Function6;

public final class ShowdownInterpreter {
    public static final ShowdownInterpreter INSTANCE = new ShowdownInterpreter();

    private final Map<String, Function6<PokemonBattle, BattleActor, InstructionSet, BattleMessage, BattleMessage, Iterator<BattleMessage>, InterpreterInstruction>> splitInstructionParser = new HashMap<>();

    private ShowdownInterpreter() {
        splitInstructionParser.put("-damage", (battle, actor, instructionSet, publicMessage, privateMessage, messages) ->
                new DamageInstruction(actor, publicMessage, privateMessage));
    }

    /** Reads a battle's output: each |split|pN line is followed by its private and public line. */
    public void interpret(PokemonBattle battle, String output) {
        Iterator<BattleMessage> messages = Arrays.stream(output.split("\n")).map(BattleMessage::new).iterator();
        while (messages.hasNext()) {
            BattleMessage message = messages.next();
            if (!message.getId().equals("split")) continue;
            BattleActor actor = battle.getActor(message.argumentAt(0));
            BattleMessage privateMessage = messages.next();
            BattleMessage publicMessage = messages.next();
            // Only -damage has a parser in this stub, so split messages of any other type are
            // skipped, while Cobblemon registers parsers for many message types.
            var parser = splitInstructionParser.get(publicMessage.getId());
            if (parser != null) {
                parser.invoke(battle, actor, new InstructionSet(), publicMessage, privateMessage, messages).invoke(battle);
            }
        }
    }
}
