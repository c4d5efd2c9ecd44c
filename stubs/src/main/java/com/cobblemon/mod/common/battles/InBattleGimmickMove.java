// Stand-in for Cobblemon's gimmick move (such as a Max Move) in a Showdown request.
package com.cobblemon.mod.common.battles;

public record InBattleGimmickMove(String id, MoveTarget target, boolean disabled) {
    public MoveTarget getTarget() { return target; }
    public boolean getDisabled() { return disabled; }
}
