/*
 * A named HandlerThread whose name gets its tag prefix through ThreadNames: "scan" with tag
 * "GarbageScanner" becomes "GarbageScanner#scan".
 */
package unnamed;

import android.os.HandlerThread;

/**
 * The looper thread on which GarbageScanner handles its scan messages.
 */
public class ScanHandlerThread extends HandlerThread {
    public ScanHandlerThread(String name, String tag) {
        super(ThreadNames.makeName(name, tag));
    }
}
