// Stand-in for Cobblemon's cause of a Showdown event.
package com.cobblemon.mod.common.api.battles.interpreter;

public class Effect {}
