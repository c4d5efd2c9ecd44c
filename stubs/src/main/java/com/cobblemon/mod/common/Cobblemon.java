// Stand-in for Cobblemon's main object: only its Showdown thread.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.battles.runner.ShowdownThread;

public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();
    private final ShowdownThread showdownThread = new ShowdownThread();

    public ShowdownThread getShowdownThread() {
        return showdownThread;
    }
}
