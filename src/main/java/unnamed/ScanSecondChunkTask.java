/*
 * Scans the second range of garbage records and posts the results as message 5.
 */
package unnamed;

import android.os.Message;

import com.android_x.base_clean.newclean.bean.SecondLevelGarbageInfo;

import java.util.List;

public class ScanSecondChunkTask implements Runnable {
    public final ScanTask scanTask;
    public final int chunkSize;

    public ScanSecondChunkTask(ScanTask scanTask, int chunkSize) {
        this.scanTask = scanTask;
        this.chunkSize = chunkSize;
    }

    @Override
    public void run() {

        // The range runs from chunkSize to chunkSize * 2; for example, a chunkSize of 5 covers
        // indices 5 to 10.
        List<SecondLevelGarbageInfo> results = scanTask.scanner.garbageHelper.scanRecords(scanTask.scanner.appInfoList, chunkSize, chunkSize * 2, chunkSize);
        Message msg = scanTask.scanner.uiHandler.obtainMessage();
        msg.obj = results;
        msg.what = 5;
        scanTask.scanner.uiHandler.sendMessage(msg);
    }
}
