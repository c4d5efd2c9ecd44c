// Stand-in for Cobblemon's move choice, written in Showdown's syntax: move N [target] [gimmick].
package com.cobblemon.mod.common.battles;

public class MoveActionResponse extends ShowdownActionResponse {
    private String moveName;
    private String targetPnx;
    private String gimmickID;

    public MoveActionResponse(String moveName, String targetPnx, String gimmickID) {
        this.moveName = moveName;
        this.targetPnx = targetPnx;
        this.gimmickID = gimmickID;
    }

    public String getMoveName() { return moveName; }
    public String getGimmickID() { return gimmickID; }
    public void setGimmickID(String gimmickID) { this.gimmickID = gimmickID; }
    public void setTargetPnx(String targetPnx) { this.targetPnx = targetPnx; }

    /** The target is Showdown's relative slot: positive for a foe, negative for the user's side. */
    @Override
    public String toShowdownString(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset moveset) {
        int moveIndex = 0;
        while (!moveset.getMoves().get(moveIndex).getId().equals(moveName)) moveIndex++;
        StringBuilder choice = new StringBuilder("move ").append(moveIndex + 1);
        if (targetPnx != null) {
            int slot = targetPnx.charAt(2) - 'a' + 1;
            choice.append(' ').append(targetPnx.startsWith(activeBattlePokemon.getPNX().substring(0, 2)) ? -slot : slot);
        }
        if (gimmickID != null) choice.append(' ').append(gimmickID);
        return choice.toString();
    }
}
