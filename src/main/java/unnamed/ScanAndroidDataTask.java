/*
 * Builds one cache entry per installed app from that app's cache folder under external storage's
 * android/data directory, stores the list as androidDataGarbageList and posts message 9. It scans
 * only when no earlier result is present. For each package it collects the files of the cache
 * folder and keeps the app only when that folder holds files with a positive total size, reporting
 * the size to the listener as it goes.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.android_x.base_clean.newclean.bean.GarbageType;
import com.android_x.base_clean.newclean.bean.OneLevelGarbageInfo;
import com.android_x.base_clean.newclean.bean.SecondLevelGarbageInfo;

import java.util.ArrayList;
import java.util.List;

public class ScanAndroidDataTask implements Runnable {
    public final ScanTask scanTask;

    public ScanAndroidDataTask(ScanTask scanTask) {
        this.scanTask = scanTask;
    }

    @Override
    public void run() {

        ScanTracker tracker = ScanTracker.Holder.INSTANCE;
        tracker.begin("type_androidData");
        tracker.end("type_androidData");
        if (scanTask.scanner.androidDataGarbageList == null || scanTask.scanner.androidDataGarbageList.size() == 0) {

            GarbageScanner scanner = scanTask.scanner;
            GarbageScanHelper helper = scanner.garbageHelper;
            ArrayList<OneLevelGarbageInfo> list = new ArrayList<>();
            String dataPath = "";
            List<PackageInfo> installedPackages;
            try {
                // The data path uses lowercase "android/data" under the external storage root.
                dataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/";
                installedPackages = AppContext.Holder.INSTANCE.context.getPackageManager().getInstalledPackages(0);
            } catch (Exception e) {
                installedPackages = null;
            }
            if (installedPackages != null && installedPackages.size() != 0) {
                for (PackageInfo packageInfo : installedPackages) {
                    // Packages with an empty name, plus two specific package names, are skipped
                    // entirely.
                    if (!TextUtils.isEmpty(packageInfo.packageName) && !"com.tencent.mm".equals(packageInfo.packageName)
                            && !"com.tencent.mobileqq".equals(packageInfo.packageName)) {
                        StorageFile cacheDir = new StorageFile(PathUtils.concat(PathUtils.newBuilder(dataPath), packageInfo.packageName, "/cache"));
                        new StorageFile(PathUtils.concat(PathUtils.newBuilder(dataPath), packageInfo.packageName, "/files"));
                        OneLevelGarbageInfo appGarbage = new OneLevelGarbageInfo();
                        appGarbage.setAllChecked(true);
                        GarbageType type = GarbageType.TYPE_CACHE;
                        appGarbage.setGarbageType(type);
                        appGarbage.setAppPackageName(packageInfo.packageName);
                        String label = packageInfo.applicationInfo.loadLabel(AppContext.Holder.INSTANCE.context
                                .getPackageManager()).toString();
                        appGarbage.setAppGarbageName(label);
                        // Packages whose lowercase name contains the given substring get no cache
                        // scan, so they end up with no sub-items and are dropped below.
                        if (cacheDir.exists() && !packageInfo.packageName.toLowerCase().contains("com.smile.gifmaker")) {
                            SecondLevelGarbageInfo cacheGarbage = new SecondLevelGarbageInfo();
                            FileScanUtils.scanStopped = false;
                            FileScanUtils.collectFiles(cacheGarbage, cacheDir, false);
                            // A cache item is kept only when it has at least one file and a
                            // positive size; an existing but empty folder adds nothing.
                            if (cacheGarbage.getFilesCount() > 0 && cacheGarbage.getGarbageSize() > 0L) {
                                DocumentFile documentFile = cacheDir.documentFile;
                                // The catalog is the DocumentFile URI when the folder is reached
                                // through one, otherwise the plain absolute path.
                                cacheGarbage.setFilecatalog(documentFile != null ? documentFile.getUri().toString()
                                        : cacheDir.file.getAbsolutePath());
                                cacheGarbage.setChecked(true);
                                cacheGarbage.setAppGarbageName(label);
                                cacheGarbage.setGarbageName("缓存");
                                cacheGarbage.setPackageName(packageInfo.packageName);
                                cacheGarbage.setGarbageType(type);
                                appGarbage.addSecondGarbage(cacheGarbage);
                                long totalSize = appGarbage.getTotalSize();
                                appGarbage.setTotalSize(cacheGarbage.getGarbageSize() + totalSize);
                                GarbageScanHelper.ScanListener listener = helper.listener;
                                if (listener != null) {
                                    listener.onGarbageSize(cacheGarbage.getGarbageSize());
                                    // The item was marked checked just above, so its size is
                                    // reported as both found and checked.
                                    if (cacheGarbage.isChecked()) {
                                        helper.listener.onCheckedSize(cacheGarbage.getGarbageSize());
                                    }
                                }
                            }
                        }
                        // Apps without any cache sub-item are not added.
                        if (appGarbage.getSubGarbages() != null && appGarbage.getSubGarbages().size() > 0) {
                            list.add(appGarbage);
                        }
                    }
                }
            }
            scanner.androidDataGarbageList = list;
        }
        // The message is sent on every path, even when the scan was skipped or failed, so
        // finishScan can still count this category as done.
        scanTask.scanner.uiHandler.sendEmptyMessage(9);
    }
}
