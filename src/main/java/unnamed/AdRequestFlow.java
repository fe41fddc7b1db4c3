package unnamed;

/**
 * The flow of one ad position's config request: the cache check, the request, its timeout and the load after it.
 */
public interface AdRequestFlow {
    /** Sends the request, the first time only */
    void startOnce();

    /** Returns false when a loader already holds an ad, so that no request is needed */
    boolean shouldProceed();

    /** Records whether a loader holds an ad, then loads the chain */
    void checkLoaderReady();

    /** Loads with the position config if it came, else goes on loading without it */
    void tryLoad();

    /** The task to run when the request times out */
    Runnable getTimeoutTask();
}
