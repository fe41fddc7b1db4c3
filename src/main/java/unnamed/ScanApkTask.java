/*
 * Finds APK files and describes each one, stores them as apkGarbageList and posts message 0. It
 * queries the media store for files with the APK MIME type, falling back to paths containing
 * ".apk" when none are found. It keeps files with a non-zero length under the storage root or an
 * sdcard0 or sdcard1 path, and parses each archive. Unreadable archives are named after the file;
 * readable ones get package, version, label and an installed or not-installed type. Files from two
 * fixed download folders are then appended through the helper.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.android_x.base_clean.newclean.bean.GarbageType;
import com.android_x.base_clean.newclean.bean.OneLevelGarbageInfo;

import java.io.File;
import java.util.ArrayList;

public class ScanApkTask implements Runnable {
    public final ScanTask scanTask;

    public ScanApkTask(ScanTask scanTask) {
        this.scanTask = scanTask;
    }

    @Override
    public void run() {
        ScanTracker tracker = ScanTracker.Holder.INSTANCE;
        tracker.begin("type_apk");
        tracker.end("type_apk");
        if (scanTask.scanner.apkGarbageList == null || scanTask.scanner.apkGarbageList.size() == 0) {

            GarbageScanner scanner = scanTask.scanner;
            GarbageScanHelper helper = scanner.garbageHelper;
            ArrayList list = new ArrayList<>();
            // When the platform has no MIME type for "apk", or the resolver or URI is null,
            // nothing is queried and the stored list is null; finishScan treats null as empty.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk");
            ContentResolver contentResolver = AppContext.Holder.INSTANCE.context.getContentResolver();
            Uri uri = Uri.parse("content://media/external/file");
            if (contentResolver != null && uri != null && mimeType != null) {
                // Only the path and size columns are requested; the size column is not used below.
                Cursor cursor = contentResolver.query(uri, new String[]{"_data", "_size"}, "mime_type= ?",
                        new String[]{mimeType}, null);
                if (cursor != null) {
                    if (!cursor.moveToFirst()) {
                        // nothing found by mime type, fall back to the file name
                        cursor.close();
                        cursor = contentResolver.query(uri, new String[]{"_data", "_size"}, "_data like ?",
                                new String[]{"%.apk%"}, null);
                    }
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String path = cursor.getString(0);
                            // The length comes from the file itself; File.length() returns 0 for a
                            // missing file, so such rows are skipped with the empty ones.
                            long length = new File(path).length();
                            if (PathUtils.isValidFile(path) && length != 0L) {
                                OneLevelGarbageInfo info = new OneLevelGarbageInfo();
                                info.setAllChecked(true);
                                info.setGarbageType(GarbageType.TYPE_APK);
                                info.setTotalSize(length);
                                info.setGarbageCatalog(path);
                                // The storage root a path must contain depends on the mount state.
                                // Any exception while checking counts as not mounted, and the
                                // app's own files directory becomes the root.
                                boolean mounted = false;
                                try {
                                    mounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                                } catch (Exception e) {
                                    // treated as not mounted
                                }
                                String absolutePath;
                                if (mounted) {
                                    absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                                } else {
                                    absolutePath = AppContext.Holder.INSTANCE.context.getFilesDir().getAbsolutePath();
                                }
                                // Rows whose path contains neither the chosen root nor sdcard0 or
                                // sdcard1 are dropped without being added.
                                if (path.contains(absolutePath) || path.contains("sdcard0")
                                        || path.contains("sdcard1")) {
                                    AppContext appContext = AppContext.Holder.INSTANCE;
                                    PackageInfo archiveInfo = appContext.context.getPackageManager()
                                            .getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                                    if (archiveInfo == null) {
                                        // The name is the text after the last slash; for example,
                                        // "/x/y/a.apk" gives "a.apk".
                                        info.setAppGarbageName(path.substring(path.lastIndexOf("/") + 1));
                                        // Progress reporting and the description apply only when
                                        // the name contains ".apk" and the path does not contain
                                        // ".apk.". A file like "a.apk.tmp" is still added below,
                                        // but with neither.
                                        if (info.getAppGarbageName().contains(".apk")
                                                && !info.getGarbageCatalog().contains(".apk.")) {
                                            info.setAllChecked(true);
                                            GarbageScanHelper.ScanListener listener = helper.listener;
                                            if (listener != null) {
                                                listener.onScanPath(path);
                                                helper.listener.onGarbageSize(length);
                                                if (info.isAllChecked()) {
                                                    helper.listener.onCheckedSize(length);
                                                }
                                            }
                                            info.setDescp("已损坏的安装包");
                                        }
                                    } else {
                                        ApplicationInfo applicationInfo = archiveInfo.applicationInfo;
                                        // Pointing both source paths at the archive lets
                                        // getApplicationLabel load the label from the uninstalled
                                        // file's resources.
                                        applicationInfo.sourceDir = path;
                                        applicationInfo.publicSourceDir = path;
                                        info.setAppPackageName(archiveInfo.packageName);
                                        info.setVersionName(archiveInfo.versionName);
                                        info.setVersionCode(archiveInfo.versionCode);
                                        info.setAppGarbageName(appContext.context.getPackageManager()
                                                .getApplicationLabel(archiveInfo.applicationInfo).toString());
                                        // Installed and not-installed packages get different types
                                        // and descriptions; both start checked.
                                        if (PackageUtils.isInstalled(archiveInfo.packageName)) {
                                            info.setDescp("已安装");
                                            info.setGarbageType(GarbageType.TYPE_APK_INSTALLED);
                                            info.setAllChecked(true);
                                        } else {
                                            info.setDescp("未安装");
                                            info.setGarbageType(GarbageType.TYPE_APK_UNINSTALLED);
                                            info.setAllChecked(true);
                                        }
                                        GarbageScanHelper.ScanListener listener = helper.listener;
                                        if (listener != null) {
                                            // This branch reports the storage root as the scan
                                            // path, while the unreadable-archive branch reports
                                            // the file path itself.
                                            listener.onScanPath(absolutePath);
                                            helper.listener.onGarbageSize(length);
                                            if (info.isAllChecked()) {
                                                helper.listener.onCheckedSize(length);
                                            }
                                        }
                                    }
                                    list.add(info);
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Each of the two fixed folders under external storage is scanned only if it
                // exists, with scanApkFolder adding its entries to folderGarbageList. This runs
                // even when the cursor query returned null.
                ArrayList<OneLevelGarbageInfo> folderGarbageList = new ArrayList<>();
                ArrayList<String> downloadFolders = new ArrayList<>();
                downloadFolders.add("/GDTDOWNLOAD/apk");
                downloadFolders.add("/bddownload");
                if (downloadFolders.size() > 0) {
                    for (String folder : downloadFolders) {
                        File file = new File(Environment.getExternalStorageDirectory() + folder);
                        if (!file.exists()) {
                            continue;
                        }
                        helper.scanApkFolder(file, folderGarbageList);
                    }
                }
                list.addAll(folderGarbageList);
            } else {
                list = null;
            }
            scanner.apkGarbageList = list;
        }
        // Sent on every path, including when an earlier result made this task skip the scan.
        scanTask.scanner.uiHandler.sendEmptyMessage(0);
    }
}
