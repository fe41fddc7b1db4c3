/*
 * Starts the five category workers on the thread pool, then runs the database category on its own
 * thread. It loads garbage records and package records, replaces each record's package name with
 * its resolved form, drops records that cannot be resolved or are ignored, and splits the rest
 * among the chunk tasks. Every path that launches no chunk tasks posts message 8 or 10 to mark the
 * database category done. When chunk tasks are launched, mergeResults marks it done instead.
 */
package unnamed;

import android.text.TextUtils;

import java.util.List;

public class ScanTask implements Runnable {
    public final GarbageScanner scanner;
    public final int chunkSize;

    public ScanTask(GarbageScanner scanner, int chunkSize) {
        this.scanner = scanner;
        this.chunkSize = chunkSize;
    }

    @Override
    public void run() {
        ThreadPool.execute(new ScanApkTask(this));
        ThreadPool.execute(new ScanMemoryGarbageTask(this));
        ThreadPool.execute(new ScanSystemGarbageTask(this));
        ThreadPool.execute(new ScanAppCacheTask(this));
        ThreadPool.execute(new ScanAndroidDataTask(this));
        ScanTracker tracker = ScanTracker.Holder.INSTANCE;
        tracker.begin("type_db");
        tracker.end("type_db");
        // An earlier result still in place skips the database scan; startScan clears it, so this
        // applies only when the list was filled by other means.
        if (scanner.resultGarbageList != null && scanner.resultGarbageList.size() != 0) {
            scanner.uiHandler.sendEmptyMessage(10);
            return;
        }
        try {
            // Double-checked creation of the shared loader under the class lock, so concurrent
            // scans create only one instance.
            if (DbLoader.instance == null) {
                synchronized (DbLoader.class) {
                    if (DbLoader.instance == null) {
                        DbLoader.instance = new DbLoader();
                    }
                }
            }
            List packageList = null;
            List recordList;
            try {
                DbTable table = DbManager.Holder.INSTANCE.getSession().table(GarbageRecord.class);
                recordList = new DbQuery<>(table).list();
            } catch (Throwable e) {
                e.printStackTrace();
                recordList = null;
            }
            scanner.appInfoList = recordList;
            if (scanner.listener != null) {
                scanner.listener.onRecordCount(scanner.appInfoList == null ? 0 : scanner.appInfoList.size());
            }
            if (scanner.appInfoList == null || scanner.appInfoList.size() <= 0) {
                scanner.uiHandler.sendEmptyMessage(8);
                return;
            }
            try {
                DbTable table = DbManager.Holder.INSTANCE.getSession().table(PackageRecord.class);
                DbQuery query = new DbQuery<>(table);
                query.withProperty("packageName");
                packageList = query.list();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            scanner.packageNameList = packageList;
            if (scanner.packageNameList == null || scanner.packageNameList.size() == 0) {
                scanner.uiHandler.sendEmptyMessage(10);
                return;
            }
            if (scanner.packageNameList != null && scanner.packageNameList.size() > 0) {
                int i;
                // Removing at i and stepping back rechecks the element that moved into that slot.
                // When the loop ends, i equals the number of records left.
                for (i = 0; i < scanner.appInfoList.size(); i++) {
                    String packageName = PackageUtils.resolvePackageName(scanner.appInfoList.get(i).packageName);
                    if (TextUtils.isEmpty(packageName)) {
                        scanner.appInfoList.remove(i);
                        i--;
                    } else {
                        if (GarbageScanHelper.isIgnoredPackage(packageName)) {
                            scanner.appInfoList.remove(i);
                            i--;
                        } else {
                            scanner.appInfoList.get(i).packageName = packageName;
                        }
                    }
                }
                if (scanner.appInfoList.size() > 0) {
                    // Each chunk size is the remaining count divided by 4 in integer division; for
                    // example, 12 records give 3.
                    int quarterSize = scanner.appInfoList.size() / 4;
                    ThreadPool.execute(new ScanFirstChunkTask(this, quarterSize, i));
                    ThreadPool.execute(new ScanSecondChunkTask(this, quarterSize));
                    ThreadPool.execute(new ScanThirdChunkTask(this, quarterSize));
                    ThreadPool.execute(new ScanFourthChunkTask(this, quarterSize, i));
                } else {
                    scanner.uiHandler.sendEmptyMessage(8);
                }
            } else {
                scanner.uiHandler.sendEmptyMessage(8);
            }
        } catch (Exception e) {
            // Any unexpected exception still sends message 8, so finishScan is not left waiting on
            // this category.
            scanner.uiHandler.sendEmptyMessage(8);
        }

    }
}
