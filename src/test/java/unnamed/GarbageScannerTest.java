/*
 * Robolectric tests for GarbageScanner, the class that gathers junk groups from several sources
 * into one list. The first kind of test builds a fake device: files on the emulated external
 * storage, installed packages with cache sizes, and a media provider. It then runs a full scan and
 * waits on the listener's latch. The second kind sets the scanner's done flags and lists by hand
 * and calls finishScan directly, so that only the merge step runs. The package-level helpers here
 * are shared with RuleDatabaseTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.android_x.base_clean.newclean.bean.OneLevelGarbageInfo;
import com.android_x.base_clean.newclean.bean.SecondLevelGarbageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GarbageScannerTest {

    @Before
    public void setUp() {
        // Drops the static DbLoader instance so the scan builds a new one, and no rule database is
        // carried over from an earlier test.
        DbLoader.instance = null;
    }

    @Test
    public void scanListsEachSourceInFinishOrder() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        write(new File(root, "GDTDOWNLOAD/apk/old.apk"), 10);
        // Zero cache bytes, so this package appears only through its 20-byte folder under
        // android/data.
        install("com.example.data", 0);
        write(new File(root, "android/data/com.example.data/cache/a.tmp"), 20);
        // The expected list is three groups: the 30 cache bytes of this package, then the
        // android/data folder of com.example.data with 20 bytes, then the 10-byte apk.
        install("com.example.cached", 30);

        List<OneLevelGarbageInfo> all = scan(true).allGarbageList;

        assertEquals(Arrays.asList("系统缓存", "com.example.data", "old.apk"), names(all));
        assertEquals(Arrays.asList(30L, 20L, 10L), sizes(all));
    }

    @Test
    public void scanWithoutStoragePermissionStartsNothing() {
        Done done = new Done();
        GarbageScanner scanner = new GarbageScanner(RuntimeEnvironment.getApplication(), done);
        // No permission is granted in this test, so startScan must return before it creates the UI
        // handler or starts any source. The latch therefore stays at 1.
        scanner.startScan(0);
        assertNull(scanner.uiHandler);
        assertEquals(1, done.latch.getCount());
    }

    @Test
    public void mediaStoreApkOutsideStorageIsNotKept() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File kept = write(new File(Environment.getExternalStorageDirectory(), "kept.apk"), 7);
        // This file is under the app's cache directory, not under external storage, so the scanner
        // must drop it even though the media provider reports it.
        File outside = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "outside.apk"), 5);
        // The fake media provider answers every query with the same two rows, whatever the
        // selection. Values are given in projection order, path and then size. MatrixCursor.addRow
        // throws if the scanner asks for a different number of columns.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[]{outside.getPath(), 5});
                cursor.addRow(new Object[]{kept.getPath(), 7});
                return cursor;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });

        List<OneLevelGarbageInfo> apks = scan(true).apkGarbageList;

        assertEquals(1, apks.size());
        // getGarbageCatalog of an apk group holds the file's path.
        assertEquals(kept.getPath(), apks.get(0).getGarbageCatalog());
    }

    @Test
    public void androidDataGroupMergesIntoResultGroupOfSamePackage() {
        GarbageScanner scanner = new GarbageScanner(RuntimeEnvironment.getApplication(), null);
        // All six flags set means every source counts as done. finishScan then merges at once,
        // without threads and with a null listener.
        scanner.appCacheScanDone = scanner.dbScanDone = scanner.apkScanDone = true;
        scanner.memoryScanDone = scanner.systemScanDone = scanner.androidDataScanDone = true;
        scanner.resultGarbageList = new ArrayList<>(Arrays.asList(group("com.example.app", 5)));
        // The first package name differs from the result group's name only in letter case. It is
        // expected to merge into that group: 5 + 7 = 12 bytes and two sub items. com.example.other
        // stays a group of its own.
        scanner.androidDataGarbageList = Arrays.asList(group("com.Example.App", 7), group("com.example.other", 3));

        scanner.finishScan();

        assertEquals(Arrays.asList(12L, 3L), sizes(scanner.allGarbageList));
        assertEquals(2, scanner.allGarbageList.get(0).getSubGarbages().size());
    }

    /**
     * Runs a whole scan, with or without the storage permission, and waits for its end.
     */
    static GarbageScanner scan(boolean allowed) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted only when asked for, so a caller can also run the scan without
        // it.
        if (allowed) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        Done done = new Done();
        GarbageScanner scanner = new GarbageScanner(app, done);
        scanner.startScan(0);
        // Fails after 60 seconds if onScanFinished is never called, instead of hanging the build.
        assertTrue("scan finished", done.latch.await(60, TimeUnit.SECONDS));
        return scanner;
    }

    /**
     * Installs a non-system package whose cache holds the given bytes.
     */
    static void install(String packageName, long cacheBytes) {
        Application app = RuntimeEnvironment.getApplication();
        // ApplicationInfo.flags stays 0, so the package is not marked as a system app.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        StorageStats stats = new StorageStats();
        stats.cacheBytes = cacheBytes;
        // Cache bytes are registered for the default volume and the current user, the place the
        // scanner is expected to query.
        shadowOf(app.getSystemService(StorageStatsManager.class))
                .addStorageStats(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats);
    }

    static File write(File file, int bytes) throws Exception {
        // Creates any missing folders, then writes the given number of zero bytes, so the file's
        // length equals bytes.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    static List<String> names(List<OneLevelGarbageInfo> groups) {
        List<String> names = new ArrayList<>();
        for (OneLevelGarbageInfo group : groups) {
            names.add(group.getAppGarbageName());
        }
        return names;
    }

    static List<Long> sizes(List<OneLevelGarbageInfo> groups) {
        List<Long> sizes = new ArrayList<>();
        for (OneLevelGarbageInfo group : groups) {
            sizes.add(group.getTotalSize());
        }
        return sizes;
    }

    private static OneLevelGarbageInfo group(String packageName, long size) {
        OneLevelGarbageInfo group = new OneLevelGarbageInfo();
        group.setAppPackageName(packageName);
        group.setTotalSize(size);
        // One empty sub item per group, so that a merge can be seen in the sub item count.
        group.addSecondGarbage(new SecondLevelGarbageInfo());
        return group;
    }

    /**
     * Counts down once when the scan finishes. The progress callbacks are ignored.
     */
    static class Done implements GarbageScanHelper.ScanListener {
        final CountDownLatch latch = new CountDownLatch(1);

        public void onScanFinished() {
            latch.countDown();
        }

        public void onRecordCount(int count) {
        }

        public void onGarbageSize(long size) {
        }

        public void onCheckedSize(long size) {
        }

        public void onScanPath(String path) {
        }
    }
}
