/*
 * Plain public flags, all false at first; AdRequest sets them after a load and onNoLoader clears
 * them. onNoLoader never changes loaderReady, and with reload false it leaves loadFinished as it
 * was.
 */
package unnamed;

/**
 * The load state that every ad request has: whether a loader holds an ad, and whether the request and its load are
 * finished.
 */
public class BaseAdRequest {
    /** A loader of the request's chain holds an ad */
    public boolean loaderReady;
    /** The request needs no more work */
    public boolean requestFinished;
    /** The load of the request's chain needs no more work */
    public boolean loadFinished;

    /** No loader holds an ad: the request is not finished, and with reload its load is not either */
    public void onNoLoader(boolean reload) {
        requestFinished = false;
        if (reload) {
            loadFinished = false;
        }
    }
}
