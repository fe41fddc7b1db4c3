/*
 * Fills appCacheList with per-app cache items and posts message 3. It scans only when no earlier
 * list is present. On Android O and later it delegates to the helper. On older versions it drops
 * system apps, then calls the non-public getPackageSizeInfo by reflection for each remaining app,
 * waiting on a latch given to PackageSizeObserver before moving to the next. It then sorts the
 * gathered list with GarbageSizeComparator.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class ScanAppCacheTask implements Runnable {
    public final ScanTask scanTask;

    public ScanAppCacheTask(ScanTask scanTask) {
        this.scanTask = scanTask;
    }

    @Override
    public void run() {
        ScanTracker tracker = ScanTracker.Holder.INSTANCE;
        tracker.begin("type_appCache");
        tracker.end("type_appCache");
        if (scanTask.scanner.appCacheList == null || scanTask.scanner.appCacheList.size() == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // On either exception the trace is printed and appCacheList keeps whatever it
                    // held before, null or the list startScan emptied.
                    scanTask.scanner.appCacheList = scanTask.scanner.garbageHelper.scanAppCache(true);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                GarbageScanner scanner = scanTask.scanner;
                GarbageScanHelper helper = scanner.garbageHelper;
                int chunkSize = scanTask.chunkSize;
                ArrayList list;
                try {
                    List<ApplicationInfo> installedApplications = AppContext.Holder.INSTANCE.context
                            .getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                    list = new ArrayList<>();
                    if (installedApplications != null && installedApplications.size() > 0) {
                        // skip system apps
                        for (int i = 0; i < installedApplications.size(); i++) {
                            // i steps back to recheck the shifted element.
                            if ((installedApplications.get(i).flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                                installedApplications.remove(i);
                                i--;
                            }
                        }
                        // The method is looked up by reflection because getPackageSizeInfo is not
                        // part of the public PackageManager API.
                        helper.packageSizeInfoMethod = AppContext.Holder.INSTANCE.context.getPackageManager().getClass()
                                .getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                        for (ApplicationInfo info : installedApplications) {
                            // A fresh latch per app, awaited before the next call, keeps the size
                            // queries one at a time, so observers for different apps never add to
                            // the list together.
                            CountDownLatch latch = new CountDownLatch(1);
                            helper.packageSizeInfoMethod.invoke(AppContext.Holder.INSTANCE.context.getPackageManager(),
                                    info.packageName, new PackageSizeObserver(helper, false, list, chunkSize, latch));
                            latch.await();
                        }
                        try {
                            // If sorting fails, the list is kept in the order the observers filled
                            // it.
                            Collections.sort(list, new GarbageSizeComparator(helper));
                        } catch (Exception e) {
                            // kept unsorted
                        }
                    } else {
                        list = null;
                    }
                } catch (Exception e) {
                    // Any failure, including in reflection, leaves appCacheList null for this
                    // scan.
                    list = null;
                }
                scanner.appCacheList = list;
            }

        }
        scanTask.scanner.uiHandler.sendEmptyMessage(3);
    }
}
