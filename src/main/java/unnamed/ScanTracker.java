/*
 * Times scan phases by type. begin stores a monotonic start time, end removes it and logs the
 * elapsed milliseconds, and the single instance is shared through Holder.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Logs how long each scan type took, from begin to end.
 */
public class ScanTracker {
    /**
     * A concurrent map, so begin and end may be called from different scan threads.
     */
    private final Map<String, Long> startTimes = new ConcurrentHashMap<>();

    public void begin(String type) {
        startTimes.put(type, SystemClock.elapsedRealtime());
    }

    public void end(String type) {
        // remove makes each begin log only once. An end with no begin, or a second end, logs
        // nothing, and a second begin restarts the clock.
        Long start = startTimes.remove(type);
        if (start != null) {
            Log.d("ScanTracker", type + " took " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public static class Holder {
        public static final ScanTracker INSTANCE = new ScanTracker();
    }
}
