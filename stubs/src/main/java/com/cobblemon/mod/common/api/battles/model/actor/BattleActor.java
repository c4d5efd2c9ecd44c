// Stand-in for Cobblemon's battle actor: its active Pokemon, the request it answers, and the
// packets it received. Its responses are written to Showdown as the side's choice.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.net.NetworkPacket;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.ShowdownActionRequest;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.CopyOnWriteArrayList;

public class BattleActor {
    private final String showdownId;
    private final ActorType type;
    private final List<ActiveBattlePokemon> activePokemon = new ArrayList<>();
    private final List<NetworkPacket<?>> receivedPackets = new CopyOnWriteArrayList<>();
    private PokemonBattle battle;
    private BattleSide side;
    private ShowdownActionRequest request;

    /** The active Pokemon take the slots p1a, p1b... of the showdown id p1. */
    public BattleActor(String showdownId, ActorType type, Pokemon... active) {
        this.showdownId = showdownId;
        this.type = type;
        for (int i = 0; i < active.length; i++) {
            activePokemon.add(new ActiveBattlePokemon(this, showdownId + (char) ('a' + i), new BattlePokemon(active[i])));
        }
    }

    public void join(PokemonBattle battle, BattleSide side) {
        this.battle = battle;
        this.side = side;
    }

    public String getShowdownId() { return showdownId; }
    public ActorType getType() { return type; }
    public PokemonBattle getBattle() { return battle; }
    public BattleSide getSide() { return side; }
    public List<ActiveBattlePokemon> getActivePokemon() { return activePokemon; }
    public ShowdownActionRequest getRequest() { return request; }
    public void setRequest(ShowdownActionRequest request) { this.request = request; }
    public void sendUpdate(NetworkPacket<?> packet) { receivedPackets.add(packet); }
    public List<NetworkPacket<?>> getReceivedPackets() { return receivedPackets; }

    public void setActionResponses(List<ShowdownActionResponse> responses) {
        StringJoiner choice = new StringJoiner(", ", ">" + showdownId + " ", "");
        for (int i = 0; i < responses.size(); i++) {
            choice.add(responses.get(i).toShowdownString(activePokemon.get(i), request.getActive().get(i)));
        }
        battle.writeShowdownAction(choice.toString());
    }
}
