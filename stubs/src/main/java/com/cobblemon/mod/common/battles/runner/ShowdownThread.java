// Stand-in for Cobblemon's Showdown thread: one thread that opens the Showdown connection, then
// runs queued work against the service in order.
package com.cobblemon.mod.common.battles.runner;

import com.cobblemon.mod.common.battles.runner.graal.GraalShowdownService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ShowdownThread {
    private final ShowdownService service = new GraalShowdownService();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "Showdown");
        thread.setDaemon(true);
        return thread;
    });

    public ShowdownThread() {
        executor.execute(service::openConnection);
    }

    public void queue(Function1<ShowdownService, Unit> task) {
        executor.execute(() -> task.invoke(service));
    }
}
