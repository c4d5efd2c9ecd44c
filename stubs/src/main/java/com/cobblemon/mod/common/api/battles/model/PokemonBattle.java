// Stand-in for Cobblemon's battle: two sides, a turn counter, the packets sent to each side and
// the lines written to Showdown.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.battles.BattleSide;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final List<BattleSide> sides;
    private final List<String> showdownInput = new CopyOnWriteArrayList<>();
    private int turn = 1;

    public PokemonBattle(BattleSide side1, BattleSide side2) {
        this.sides = List.of(side1, side2);
        sides.forEach(side -> side.getActors().forEach(actor -> actor.join(this, side)));
    }

    public UUID getBattleId() { return battleId; }
    public int getTurn() { return turn; }
    public void setTurn(int turn) { this.turn = turn; }

    public List<BattleActor> getActors() {
        List<BattleActor> actors = new ArrayList<>();
        sides.forEach(side -> actors.addAll(side.getActors()));
        return actors;
    }

    public BattleActor getActor(String showdownId) {
        return getActors().stream().filter(actor -> actor.getShowdownId().equals(showdownId)).findFirst().orElse(null);
    }

    /** The source's side gets allyPacket, the other side opponentPacket. */
    public void sendSidedUpdate(BattleActor source, NetworkPacket<?> allyPacket, NetworkPacket<?> opponentPacket, boolean sendToSpectators) {
        // The sendToSpectators argument is never read and no packet goes to spectators, whereas
        // Cobblemon's battle also sends the opponent packet to spectators when it is true.
        for (BattleSide side : sides) {
            NetworkPacket<?> packet = side.getActors().contains(source) ? allyPacket : opponentPacket;
            side.getActors().forEach(actor -> actor.sendUpdate(packet));
        }
    }

    /** The bridge Kotlin writes for the default sendToSpectators argument (mask bit 8). */
    public static void sendSidedUpdate$default(PokemonBattle battle, BattleActor source, NetworkPacket<?> allyPacket,
            NetworkPacket<?> opponentPacket, boolean sendToSpectators, int mask, Object marker) {
        battle.sendSidedUpdate(source, allyPacket, opponentPacket, (mask & 8) != 0 ? false : sendToSpectators);
    }

    public void writeShowdownAction(String... messages) {
        // The lines are only recorded in this list and never reach the Showdown service, unlike
        // Cobblemon's battle, which passes them on to Showdown.
        showdownInput.addAll(List.of(messages));
    }

    public List<String> getShowdownInput() {
        return showdownInput;
    }
}
