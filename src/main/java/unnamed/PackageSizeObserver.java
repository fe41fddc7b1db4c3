/*
 * Collects app cache sizes during a pre-O scan, with one observer per queried app. The caller
 * passes a shared result list and a latch. Each completed stats query adds a cache item through
 * the helper when the combined cache is large enough. The latch lets the caller wait until every
 * queried app has answered.
 */
package unnamed;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import com.android_x.base_clean.newclean.bean.SecondLevelGarbageInfo;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Receives one app's sizes from PackageManager.getPackageSizeInfo before Android O. An app whose
 * cache is at least minSize bytes becomes a cache item; the latch is counted down in every case.
 */
public class PackageSizeObserver extends IPackageStatsObserver.Stub {
    public final GarbageScanHelper helper;
    public final boolean reportToListener;
    public final List<SecondLevelGarbageInfo> list;
    public final int minSize;
    public final CountDownLatch latch;

    public PackageSizeObserver(GarbageScanHelper helper, boolean reportToListener, List<SecondLevelGarbageInfo> list,
                               int minSize, CountDownLatch latch) {
        this.helper = helper;
        this.reportToListener = reportToListener;
        this.list = list;
        this.minSize = minSize;
        this.latch = latch;
    }

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
        try {
            if (succeeded && stats != null) {
                // Internal and external caches are added together. For example, 3000 + 2000 = 5000
                // bytes, which passes a minSize of 4096. A failed or null answer adds nothing.
                long size = stats.cacheSize + stats.externalCacheSize;
                if (size >= minSize) {
                    list.add(helper.newCacheItem(stats.packageName, size, reportToListener));
                }
            }
        } finally {
            // This is in finally, so a failed query or a throw from newCacheItem still counts
            // down; otherwise a caller awaiting the latch would stay blocked on this app.
            latch.countDown();
        }
    }
}
