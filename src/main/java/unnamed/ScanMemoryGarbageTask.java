/*
 * Fills memoryGarbageList through the helper when no earlier result is present, then posts message
 * 1 on every path.
 */
package unnamed;

import java.io.IOException;

public class ScanMemoryGarbageTask implements Runnable {
    public final ScanTask scanTask;

    public ScanMemoryGarbageTask(ScanTask scanTask) {
        this.scanTask = scanTask;
    }

    @Override
    public void run() {

        ScanTracker tracker = ScanTracker.Holder.INSTANCE;
        tracker.begin("type_memory");
        tracker.end("type_memory");
        if (scanTask.scanner.memoryGarbageList == null || scanTask.scanner.memoryGarbageList.size() == 0) {

            try {
                // On IOException the trace is printed and the list stays as startScan left it.
                scanTask.scanner.memoryGarbageList = scanTask.scanner.garbageHelper.scanMemoryGarbage(scanTask.chunkSize, true, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        scanTask.scanner.uiHandler.sendEmptyMessage(1);
    }
}
