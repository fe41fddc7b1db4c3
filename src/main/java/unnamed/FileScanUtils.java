/*
 * Checks the read-storage permission through the shared AppContext, and adds the file counts and
 * sizes of a folder tree to a SecondLevelGarbageInfo. collectFiles uses the folder's DocumentFile
 * if it has one and otherwise wraps its File, so document URIs and plain paths are walked the same
 * way. The static scanStopped flag is shared by every scan and ends each walk at its next file.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.documentfile.provider.DocumentFile;

import com.android_x.base_clean.newclean.bean.SecondLevelGarbageInfo;


/**
 * Checks that the app may scan storage and sums the files of a folder.
 */
public class FileScanUtils {
    /**
     * Set to stop a running collectFiles.
     */
    public static volatile boolean scanStopped;

    /**
     * True when the app holds the storage permission.
     */
    public static boolean isScanAllowed() {
        return AppContext.Holder.INSTANCE.context.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Adds the count and size of each file in the folder to the item, including those in its
     * subfolders unless topLevelOnly. It stops as soon as scanStopped is set.
     */
    public static void collectFiles(SecondLevelGarbageInfo info, StorageFile folder, boolean topLevelOnly) {
        collect(info, folder.documentFile != null ? folder.documentFile : DocumentFile.fromFile(folder.file), topLevelOnly);
    }

    private static void collect(SecondLevelGarbageInfo info, DocumentFile folder, boolean topLevelOnly) {
        DocumentFile[] files = folder.listFiles();
        // The flag is checked before each entry, so a stop leaves the item with partial counts.
        // Example: with topLevelOnly, a folder holding a.txt of 10 bytes and sub/b.txt adds 1 file
        // and 10 bytes.
        for (int i = 0; i < files.length && !scanStopped; i++) {
            if (files[i].isDirectory()) {
                if (!topLevelOnly) {
                    collect(info, files[i], false);
                }
            } else {
                info.setFilesCount(info.getFilesCount() + 1);
                // Adds to the item's current values, so an item that already holds sums keeps them
                // in its totals.
                info.setGarbageSize(info.getGarbageSize() + files[i].length());
            }
        }
    }
}
