// Stand-in for Cobblemon's move in a Showdown request.
package com.cobblemon.mod.common.battles;

public record InBattleMove(String id) {
    public String getId() { return id; }
}
