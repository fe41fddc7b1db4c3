/*
 * Sums the sizes of media-store files whose MIME type matches the "cache" extension into a single
 * system-garbage entry, stores it as systemGarbageList and posts message 2. It scans only when no
 * earlier list is present. A zero total gives an empty list, and a missing resolver, URI or MIME
 * type gives null.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.android_x.base_clean.newclean.bean.GarbageType;
import com.android_x.base_clean.newclean.bean.OneLevelGarbageInfo;

import java.io.File;
import java.util.ArrayList;

public class ScanSystemGarbageTask implements Runnable {
    public final ScanTask scanTask;

    public ScanSystemGarbageTask(ScanTask scanTask) {
        this.scanTask = scanTask;
    }

    @Override
    public void run() {

        ScanTracker tracker = ScanTracker.Holder.INSTANCE;
        tracker.begin("type_system");
        tracker.end("type_system");
        if (scanTask.scanner.systemGarbageList == null || scanTask.scanner.systemGarbageList.size() == 0) {

            GarbageScanner scanner = scanTask.scanner;
            GarbageScanHelper helper = scanner.garbageHelper;
            ArrayList<OneLevelGarbageInfo> list = new ArrayList<>();
            ContentResolver contentResolver = AppContext.Holder.INSTANCE.context.getContentResolver();
            Uri contentUri = MediaStore.Files.getContentUri("external");
            // When no MIME type maps to "cache" the query is skipped and the stored list is null.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("cache");
            if (contentResolver != null && contentUri != null && mimeType != null) {
                Cursor cursor = contentResolver.query(contentUri, new String[]{"_data", "_size"}, "mime_type= ?",
                        new String[]{mimeType}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    long totalSize = 0L;
                    do {
                        File file = new File(cursor.getString(0));
                        // Only files that exist and can be executed count, and their size is taken
                        // from the size column; for example, rows of 100 and 200 bytes plus an
                        // unexecutable 50 give 300.
                        if (file.exists() && file.canExecute()) {
                            totalSize += cursor.getLong(1);
                        }
                    } while (cursor.moveToNext());
                    // A zero total adds no entry, so the list stays empty.
                    if (totalSize != 0L) {
                        OneLevelGarbageInfo info = new OneLevelGarbageInfo();
                        info.setAllChecked(true);
                        info.setGarbageType(GarbageType.TYPE_OTHER);
                        info.setTotalSize(totalSize);
                        info.setAppGarbageName("系统垃圾");
                        info.setDescp("建议清理");
                        list.add(info);
                        GarbageScanHelper.ScanListener listener = helper.listener;
                        if (listener != null && totalSize > 0L) {
                            listener.onGarbageSize(totalSize);
                            if (info.isAllChecked()) {
                                helper.listener.onCheckedSize(totalSize);
                            }
                        }
                    }
                    // The cursor is closed on both the found and not-found branches.
                    cursor.close();
                } else if (cursor != null) {
                    cursor.close();
                }
            } else {
                list = null;
            }
            scanner.systemGarbageList = list;
        }
        scanTask.scanner.uiHandler.sendEmptyMessage(2);
    }
}
