// Stand-in for Cobblemon's packet telling clients a battler's new health: absolute for its own
// side, a ratio for the others.
package com.cobblemon.mod.common.net.messages.client.battle;

import com.cobblemon.mod.common.api.net.NetworkPacket;

public record BattleHealthChangePacket(String pnx, float newHealth, Float newMaxHealth) implements NetworkPacket<BattleHealthChangePacket> {

    public String getPnx() {
        return pnx;
    }
}
