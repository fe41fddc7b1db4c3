/*
 * Scans the first range of garbage records, starting at index 0, and posts the results as message
 * 4, which the handler appends to the pending items.
 */
package unnamed;

import android.os.Message;

import com.android_x.base_clean.newclean.bean.SecondLevelGarbageInfo;

import java.util.List;

public class ScanFirstChunkTask implements Runnable {
    public final ScanTask scanTask;
    public final int chunkSize;
    public final int offset;

    public ScanFirstChunkTask(ScanTask scanTask, int chunkSize, int offset) {
        this.scanTask = scanTask;
        this.chunkSize = chunkSize;
        this.offset = offset;
    }

    @Override
    public void run() {

        // offset is the loop index ScanTask passes, which equals the filtered record count.
        List<SecondLevelGarbageInfo> results = scanTask.scanner.garbageHelper.scanRecords(scanTask.scanner.appInfoList, 0, chunkSize, offset);
        Message msg = scanTask.scanner.uiHandler.obtainMessage();
        msg.obj = results;
        msg.what = 4;
        scanTask.scanner.uiHandler.sendMessage(msg);
    }
}
