// Stand-in for Cobblemon's instruction that may cause others.
package com.cobblemon.mod.common.battles.dispatch;

public interface CauserInstruction extends InterpreterInstruction {}
