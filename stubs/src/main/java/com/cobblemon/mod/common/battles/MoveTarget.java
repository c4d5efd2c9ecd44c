// Stand-in for Cobblemon's move targets, named as Showdown names them.
package com.cobblemon.mod.common.battles;

public enum MoveTarget { normal, self }
