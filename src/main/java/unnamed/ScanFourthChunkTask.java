/*
 * One of the scan's worker jobs. It scans its slice of the scanner's app list on a pool thread and
 * hands the results to the scanner's UI handler as a message.
 */
package unnamed;

import android.os.Message;

import com.android_x.base_clean.newclean.bean.SecondLevelGarbageInfo;

import java.util.List;

/**
 * Scans the last quarter, from 3q to the current list size, so it also takes the records left over
 * by the division. It reports with code 7.
 */
public class ScanFourthChunkTask implements Runnable {
    public final ScanTask scanTask;
    public final int chunkSize;
    public final int offset;

    public ScanFourthChunkTask(ScanTask scanTask, int chunkSize, int offset) {

        this.scanTask = scanTask;
        this.chunkSize = chunkSize;
        this.offset = offset;
    }

    @Override
    public void run() {

        // The end is read when the task runs. With 10 records and chunkSize 2, it scans from 6 to
        // 10: four records, two more than a quarter.
        List<SecondLevelGarbageInfo> results = scanTask.scanner.garbageHelper.scanRecords(scanTask.scanner.appInfoList, chunkSize * 3, scanTask.scanner.appInfoList.size(), offset);
        // obtainMessage reuses a pooled Message that is already targeted at this handler.
        Message msg = scanTask.scanner.uiHandler.obtainMessage();
        msg.obj = results;
        // The handler tells these results apart by code 7.
        msg.what = 7;
        scanTask.scanner.uiHandler.sendMessage(msg);
    }
}
