/*
 * Lays out the views on creation, starts a junk scan and, when the task allows it, sends one ad
 * config request. When the scan is done, the result moves to the UI thread. There it lists each
 * first-level item's name and formatted total size, then starts the third progress item's
 * animation. Only the finish callback does anything; the progress callbacks are left empty.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import com.android_x.base_clean.newclean.bean.OneLevelGarbageInfo;
import com.gmiles.cleaner.R;
import com.gmiles.cleaner.module.home.newfunction.view.BottomProgressView;

/**
 * The launcher activity: scans for junk and lists what it found, and requests one ad position's
 * config.
 */
public class MainActivity extends Activity {
    public GarbageScanner scanner;
    public AdRequestTask adRequestTask;
    public TextView resultView;
    public BottomProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        resultView = findViewById(R.id.tv_scan_result);
        progressView = findViewById(R.id.bottom_progress_view);

        // onScanFinished comes on the scanner's worker thread.
        scanner = new GarbageScanner(this, new GarbageScanHelper.ScanListener() {
            @Override
            public void onScanFinished() {
                // Views may be changed only on the UI thread, so the listing is posted there
                // rather than built here.
                runOnUiThread(MainActivity.this::showScanResult);
            }

            @Override
            public void onRecordCount(int count) {
            }

            @Override
            public void onGarbageSize(long size) {
            }

            @Override
            public void onCheckedSize(long size) {
            }

            @Override
            public void onScanPath(String path) {
            }
        });
        // The views are looked up before the scan starts, because the finish callback reads
        // resultView and progressView.
        scanner.startScan(0);

        AdRequest request = new AdRequest(this, getString(R.string.ad_position_id));
        adRequestTask = new AdRequestTask(request);
        // shouldProceed is false, for one, when the position's first loader already holds an ad;
        // then no request is started.
        if (adRequestTask.shouldProceed()) {
            adRequestTask.startOnce();
        }
    }

    /**
     * Runs on the UI thread once the scan is finished, and reads the scanner's collected list.
     */
    private void showScanResult() {
        StringBuilder lines = new StringBuilder();
        for (OneLevelGarbageInfo info : scanner.allGarbageList) {
            // formatFileSize gives a short, locale-aware size such as 1.5 MB.
            lines.append(info.getAppGarbageName()).append("  ")
                    .append(Formatter.formatFileSize(this, info.getTotalSize())).append('\n');
        }
        resultView.setText(lines.toString());
        progressView.startItem3Animation();
    }
}
