// Stand-in for Cobblemon's Showdown request: a moveset per active Pokemon.
package com.cobblemon.mod.common.battles;

import java.util.List;

public record ShowdownActionRequest(List<ShowdownMoveset> active) {
    public List<ShowdownMoveset> getActive() { return active; }
}
