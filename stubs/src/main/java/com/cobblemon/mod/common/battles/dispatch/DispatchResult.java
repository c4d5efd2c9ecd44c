// Stand-in for Cobblemon's result of a dispatched step.
package com.cobblemon.mod.common.battles.dispatch;

public enum DispatchResult { GO }
