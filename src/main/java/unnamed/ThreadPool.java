/*
 * Shares one cached pool. It starts threads on demand, reuses idle ones, and lets threads end
 * after a minute without work.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one pool that runs the scan tasks.
 */
public class ThreadPool {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
