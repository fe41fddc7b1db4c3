/*
 * Builds the result groups and items for each kind of junk and reports their sizes to an optional
 * listener. report passes every size to onGarbageSize and checked sizes to onCheckedSize as well,
 * but only when the caller asks and a listener is set; scanApkFolder and scanRecords always ask.
 * Every scan skips this app's own package. The scans use the context given at construction, while
 * isIgnoredPackage reads the shared AppContext.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.android_x.base_clean.newclean.bean.GarbageType;
import com.android_x.base_clean.newclean.bean.OneLevelGarbageInfo;
import com.android_x.base_clean.newclean.bean.SecondLevelGarbageInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the scans behind the scan tasks: memory, app caches, APK folders and the rule records.
 */
public class GarbageScanHelper {
    public final Context context;
    /**
     * Optional; while it is null, no size or path callback is made.
     */
    public ScanListener listener;
    /**
     * PackageManager.getPackageSizeInfo, looked up by ScanAppCacheTask before Android O.
     */
    public Method packageSizeInfoMethod;

    public GarbageScanHelper(Context context) {
        this.context = context;
    }

    /**
     * True for this app's own package.
     */
    public static boolean isIgnoredPackage(String packageName) {
        // Compares with the package of the shared AppContext, not this helper's context; a null
        // name gives false.
        return AppContext.Holder.INSTANCE.context.getPackageName().equals(packageName);
    }

    /**
     * One group per running app process, other than this app's, whose memory is at least minSize
     * bytes. The memory is the process's total PSS as the system reports it.
     */
    public List<OneLevelGarbageInfo> scanMemoryGarbage(int minSize, boolean reportToListener, boolean checked) throws IOException {
        List<OneLevelGarbageInfo> list = new ArrayList<>();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; the result is then an empty list.
        if (processes == null) {
            return list;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Uses the process's first package if it lists any, else the process name. A name with
            // a suffix, such as com.example:remote, then fails the label lookup and is skipped.
            String packageName = process.pkgList != null && process.pkgList.length > 0 ? process.pkgList[0] : process.processName;
            if (isIgnoredPackage(packageName)) {
                continue;
            }
            String label;
            try {
                label = packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // not an app's process
                continue;
            }
            Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(new int[]{process.pid});
            // A host that gives no figures for the process counts it as 0 bytes.
            long size = memoryInfos != null && memoryInfos.length > 0 ? memoryInfos[0].getTotalPss() * 1024L : 0L;
            // minSize is in bytes; with 0 every app process is kept, even one counted as 0.
            if (size < minSize) {
                continue;
            }
            OneLevelGarbageInfo info = new OneLevelGarbageInfo();
            info.setAppPackageName(packageName);
            info.setAppGarbageName(label);
            info.setTotalSize(size);
            info.setGarbageType(GarbageType.TYPE_MEMORY);
            info.setAllChecked(checked);
            list.add(info);
            // Each process is reported as soon as it is found; checked ones also count toward the
            // checked total.
            report(reportToListener, size, checked);
        }
        return list;
    }

    /**
     * From Android O on: one checked item per installed non-system app, other than this app, with
     * the cache bytes that StorageStatsManager reports for it.
     */
    public List<SecondLevelGarbageInfo> scanAppCache(boolean reportToListener) throws IOException, PackageManager.NameNotFoundException {
        List<SecondLevelGarbageInfo> list = new ArrayList<>();
        // StorageStatsManager needs Android O or later, so this scan is only for those versions.
        StorageStatsManager statsManager = context.getSystemService(StorageStatsManager.class);
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            // A clear FLAG_SYSTEM means a user-installed app; updated system apps keep the flag
            // and are skipped.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !isIgnoredPackage(app.packageName)) {
                // An exception here ends the whole scan, and the items found so far are lost with
                // it.
                long size = statsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT, app.packageName,
                        Process.myUserHandle()).getCacheBytes();
                // With reporting on, every cache item counts as checked.
                list.add(newCacheItem(app.packageName, size, reportToListener));
            }
        }
        return list;
    }

    /**
     * A checked cache item for the app, named after its label.
     */
    SecondLevelGarbageInfo newCacheItem(String packageName, long size, boolean reportToListener) {
        PackageManager packageManager = context.getPackageManager();
        String label;
        try {
            // An app no longer installed falls back to its package name as label.
            label = packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            label = packageName;
        }
        SecondLevelGarbageInfo info = new SecondLevelGarbageInfo();
        info.setPackageName(packageName);
        info.setAppGarbageName(label);
        // The same fixed name for every cache item.
        info.setGarbageName("缓存");
        info.setGarbageSize(size);
        info.setGarbageType(GarbageType.TYPE_CACHE);
        info.setChecked(true);
        report(reportToListener, size, true);
        return info;
    }

    /**
     * Adds one group per non-empty .apk file under the folder and its subfolders, described as
     * ScanApkTask describes a media-store APK: damaged, installed or not installed.
     */
    public void scanApkFolder(File folder, List<OneLevelGarbageInfo> list) {
        // listFiles returns null for a path that cannot be read or is not a folder, which ends
        // this branch without error.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        for (File file : files) {
            if (file.isDirectory()) {
                // Files in a subfolder are added at the point where that subfolder comes in
                // listFiles order, before later entries of this folder.
                scanApkFolder(file, list);
                continue;
            }
            long length = file.length();
            // The suffix test is case-sensitive, so Game.APK is skipped; empty files are skipped
            // too.
            if (!file.getName().endsWith(".apk") || length == 0L) {
                continue;
            }
            String path = file.getAbsolutePath();
            OneLevelGarbageInfo info = new OneLevelGarbageInfo();
            info.setAllChecked(true);
            info.setGarbageType(GarbageType.TYPE_APK);
            info.setTotalSize(length);
            info.setGarbageCatalog(path);
            // Null when the file cannot be parsed as a package, which marks the group as damaged.
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            if (archiveInfo == null) {
                info.setAppGarbageName(file.getName());
                info.setDescp("已损坏的安装包");
            } else {
                // Pointing both source dirs at the archive lets getApplicationLabel read its label.
                archiveInfo.applicationInfo.sourceDir = path;
                archiveInfo.applicationInfo.publicSourceDir = path;
                info.setAppPackageName(archiveInfo.packageName);
                info.setVersionName(archiveInfo.versionName);
                info.setVersionCode(archiveInfo.versionCode);
                info.setAppGarbageName(packageManager.getApplicationLabel(archiveInfo.applicationInfo).toString());
                // Whether the package is installed is decided from the package name alone.
                boolean installed = PackageUtils.isInstalled(archiveInfo.packageName);
                info.setDescp(installed ? "已安装" : "未安装");
                info.setGarbageType(installed ? GarbageType.TYPE_APK_INSTALLED : GarbageType.TYPE_APK_UNINSTALLED);
            }
            if (listener != null) {
                // The path callback fires for damaged archives too, before the size is reported.
                listener.onScanPath(path);
            }
            // Always reported and counted as checked.
            report(true, length, true);
            list.add(info);
        }
    }

    /**
     * One checked item for each record in [from, to) whose folder exists under external storage,
     * with the count and size of the files in it. expectedCount is the initial capacity of the
     * returned list.
     */
    public List<SecondLevelGarbageInfo> scanRecords(List<GarbageRecord> records, int from, int to, int expectedCount) {
        // expectedCount only sizes the list; fewer items come back when folders are missing.
        List<SecondLevelGarbageInfo> list = new ArrayList<>(expectedCount);
        // Built once per call; each record's folder is joined to it, so Download/ads becomes that
        // folder under external storage.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        // from is inclusive and to exclusive, so callers can scan the records in chunks; indices
        // out of range throw.
        for (int i = from; i < to; i++) {
            GarbageRecord record = records.get(i);
            StorageFile folder = new StorageFile(PathUtils.concat(PathUtils.newBuilder(root), record.folder));
            // A missing folder gives no item, so the result can be empty.
            if (!folder.exists()) {
                continue;
            }
            SecondLevelGarbageInfo info = new SecondLevelGarbageInfo();
            // Counts into the new item first, while its totals are still zero, then fills in the
            // rule's names.
            FileScanUtils.collectFiles(info, folder, false);
            info.setPackageName(record.packageName);
            info.setGarbageName(record.name);
            // Keeps the document URI when the StorageFile has one, else the absolute path.
            info.setFilecatalog(folder.documentFile != null ? folder.documentFile.getUri().toString()
                    : folder.file.getAbsolutePath());
            info.setChecked(true);
            info.setGarbageType(GarbageType.TYPE_AD);
            list.add(info);
            // Reported after counting, so a stopped scan reports the partial size.
            report(true, info.getGarbageSize(), true);
        }
        return list;
    }

    /**
     * Nothing is sent unless the caller asks and a listener is set; a checked size goes to both
     * callbacks.
     */
    private void report(boolean reportToListener, long size, boolean checked) {
        if (reportToListener && listener != null) {
            listener.onGarbageSize(size);
            if (checked) {
                listener.onCheckedSize(size);
            }
        }
    }

    /**
     * Receives the scan's progress and its end.
     */
    public interface ScanListener {
        void onScanFinished();

        void onRecordCount(int count);

        void onGarbageSize(long size);

        void onCheckedSize(long size);

        void onScanPath(String path);
    }
}
