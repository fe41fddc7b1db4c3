/*
 * Posted to run after the request timeout. When it runs, it flips the task's flag and loads with
 * whatever loaders already exist.
 */
package unnamed;

/**
 * Runs when an ad config request has had no answer within its timeout: it marks the task timed out, so that a late
 * answer is dropped, and goes on loading without a config.
 */
public class RequestTimeoutRunnable implements Runnable {
    private final AdRequestTask task;

    public RequestTimeoutRunnable(AdRequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The flag is set before tryLoad, so that load and any answer arriving later both see the
        // request as timed out.
        task.timedOut = true;
        task.tryLoad();
    }
}
