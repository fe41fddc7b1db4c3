/*
 * Ties one ad position to its loader chain and tracks the chain's load state. The constructor
 * makes the main-looper handler and a ConfigurableAdWorker, which later fills firstLoader from the
 * position config. startLoad loads every loader and continueLoad only those not loaded yet; both
 * then call onLoaded, which records the first ready loader's source and sets loaderReady and
 * loadFinished from BaseAdRequest.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiang.yun.major.adcore.ad.loader.AdLoader;
import com.xiang.yun.major.adcore.core.XYAdHandler;

import java.util.UUID;

/**
 * The request for the ads of one ad position: its ad handler and worker, the chain of loaders that starts at
 * firstLoader, and the state that its AdRequestTask reads and writes. Made on the main thread, with an Activity as
 * context.
 */
public class AdRequest extends BaseAdRequest {
    /** The ad type that the app requests: the ad of its launch */
    public static final int AD_TYPE_LAUNCH = 1;

    public final Context context;
    public final String adPositionId;
    /**
     * Always the same as adPositionId.
     */
    public final String slotId;
    public final XYAdHandler adHandler;
    public final AdWorker adWorker;
    /** The handler of the main looper, where the request's callbacks and timeout run */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A fresh random UUID for each request, so two requests for one position still get different
     * keys.
     */
    public final String requestKey = UUID.randomUUID().toString();
    /** The screen that asks for the ads */
    public final String requestSource;
    /**
     * Head of a chain linked through AdLoader.next; while it is null, the loops below do nothing
     * and no loader counts as ready.
     */
    public AdLoader firstLoader;
    /** The ad source of the first loader that holds an ad, null while none does */
    public String adSource;
    public boolean requestStarted;
    public boolean timeoutTriggered;
    /** A load without config loads the whole chain again rather than the loaders not loaded yet */
    public boolean loadDirectly;

    public AdRequest(Context context, String adPositionId) {
        this.context = context;
        this.adPositionId = adPositionId;
        this.slotId = adPositionId;
        // The simple class name of the context, for example MainActivity for an activity of that
        // class.
        this.requestSource = context.getClass().getSimpleName();
        this.adHandler = new XYAdHandler(context, adPositionId, AD_TYPE_LAUNCH, StatisticsReporter.DEFAULT_SCENE);
        // Made last because the worker's constructor reads adHandler and adPositionId from this
        // request.
        this.adWorker = new ConfigurableAdWorker(this);
    }

    /** Whether a loader of the chain already holds an ad */
    public boolean hasUsableAd() {
        return findReadyLoader() != null;
    }

    /** The first loader of the chain that holds an ad, else null */
    public AdLoader findReadyLoader() {
        // Walks in chain order, so the earliest ready loader wins even when a later one also holds
        // an ad.
        for (AdLoader loader = firstLoader; loader != null; loader = loader.next) {
            if (loader.hasAd()) {
                return loader;
            }
        }
        return null;
    }

    /** Loads each loader of the chain */
    public void startLoad() {
        for (AdLoader loader = firstLoader; loader != null; loader = loader.next) {
            loader.load();
        }
        onLoaded();
    }

    /** Loads the loaders of the chain not loaded yet */
    public void continueLoad() {
        for (AdLoader loader = firstLoader; loader != null; loader = loader.next) {
            if (!loader.isLoaded()) {
                loader.load();
            }
        }
        onLoaded();
    }

    private void onLoaded() {
        AdLoader ready = findReadyLoader();
        loaderReady = ready != null;
        // Set to null when no loader is ready, so the source from an earlier load does not remain.
        adSource = ready != null ? ready.getSource().getSourceType() : null;
        // Set whether or not a loader is ready: the load has ended, with or without an ad.
        loadFinished = true;
    }
}
