// Stand-in for Cobblemon's set of instructions read from one Showdown output.
package com.cobblemon.mod.common.battles.dispatch;

public class InstructionSet {}
