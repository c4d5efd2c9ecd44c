// Stand-in for Cobblemon's moveset of one active Pokemon in a Showdown request, with the gimmicks
// it offers.
package com.cobblemon.mod.common.battles;

import java.util.List;

public class ShowdownMoveset {
    private final List<InBattleMove> moves;
    private boolean canDynamax;
    private List<InBattleGimmickMove> maxMoves;
    private String canTerastallize;

    public ShowdownMoveset(List<InBattleMove> moves, boolean canDynamax, List<InBattleGimmickMove> maxMoves, String canTerastallize) {
        this.moves = moves;
        this.canDynamax = canDynamax;
        this.maxMoves = maxMoves;
        this.canTerastallize = canTerastallize;
    }

    public List<InBattleMove> getMoves() { return moves; }
    public boolean getCanDynamax() { return canDynamax; }
    public void setCanDynamax(boolean canDynamax) { this.canDynamax = canDynamax; }
    public List<InBattleGimmickMove> getMaxMoves() { return maxMoves; }
    public void setMaxMoves(List<InBattleGimmickMove> maxMoves) { this.maxMoves = maxMoves; }
    public String getCanTerastallize() { return canTerastallize; }
    public void setCanTerastallize(String canTerastallize) { this.canTerastallize = canTerastallize; }
}
