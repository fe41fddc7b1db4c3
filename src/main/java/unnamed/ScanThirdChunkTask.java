/*
 * Scans the third range of garbage records and posts the results as message 6.
 */
package unnamed;

import android.os.Message;

import com.android_x.base_clean.newclean.bean.SecondLevelGarbageInfo;

import java.util.List;

public class ScanThirdChunkTask implements Runnable {
    public final ScanTask scanTask;
    public final int chunkSize;

    public ScanThirdChunkTask(ScanTask scanTask, int chunkSize) {
        this.scanTask = scanTask;
        this.chunkSize = chunkSize;
    }

    @Override
    public void run() {

        // The range runs from chunkSize * 2 to chunkSize * 3; for example, a chunkSize of 5 covers
        // indices 10 to 15.
        List<SecondLevelGarbageInfo> results = scanTask.scanner.garbageHelper.scanRecords(scanTask.scanner.appInfoList, chunkSize * 2, chunkSize * 3, chunkSize);
        Message msg = scanTask.scanner.uiHandler.obtainMessage();
        msg.obj = results;
        msg.what = 6;
        scanTask.scanner.uiHandler.sendMessage(msg);
    }
}
