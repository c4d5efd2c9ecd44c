// Stand-in for Cobblemon's kinds of battle actor.
package com.cobblemon.mod.common.api.battles.model.actor;

public enum ActorType { PLAYER, NPC, WILD }
