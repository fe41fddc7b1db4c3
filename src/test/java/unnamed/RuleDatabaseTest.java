/*
 * Runs full scans against the rule table shipped with the app, with only some of the packages
 * named by those rules installed. The tests check that a rule's folders are kept only when its
 * package is installed. They also check that an emptied rule table gives no group from the rules
 * and still lets the scan end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.GarbageScannerTest.install;
import static unnamed.GarbageScannerTest.names;
import static unnamed.GarbageScannerTest.scan;
import static unnamed.GarbageScannerTest.write;

import android.os.Environment;

import com.android_x.base_clean.newclean.bean.OneLevelGarbageInfo;
import com.android_x.base_clean.newclean.bean.SecondLevelGarbageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Scans with the rules that ship in assets/garbage_rules.tsv.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleDatabaseTest {

    @Before
    public void setUp() throws Exception {
        DbLoader.instance = null;
        File root = Environment.getExternalStorageDirectory();
        // Installed with zero cache bytes, so these packages add nothing to the system cache
        // group.
        install("com.sina.weibo", 0);
        install("com.baidu.BaiduMap", 0);
        // The expected 170 bytes come from weibo's 100 + 50 and BaiduMap's 20. The nested pictures
        // file counts toward weibo's one sub item rather than adding a second one.
        write(new File(root, "sina/weibo/cache/a"), 100);
        write(new File(root, "sina/weibo/cache/pictures/b"), 50);
        write(new File(root, "BaiduMap/cache/c"), 20);
        // com.UCMobile is not installed, so its rule is dropped although its folder exists.
        write(new File(root, "UCDownloads/cache/d"), 40);
    }

    @Test
    public void otherGarbageHoldsInstalledPackagesFolders() throws Exception {
        List<OneLevelGarbageInfo> all = scan(true).allGarbageList;

        OneLevelGarbageInfo other = all.get(names(all).indexOf("其他垃圾"));
        Set<String> packages = new HashSet<>();
        for (SecondLevelGarbageInfo item : other.getSubGarbages()) {
            packages.add(item.getPackageName());
        }
        assertEquals(2, other.getSubGarbages().size());
        assertEquals(new HashSet<>(Arrays.asList("com.sina.weibo", "com.baidu.BaiduMap")), packages);
        assertEquals(170L, other.getTotalSize());
    }

    @Test
    public void emptyRuleTableStillFinishesTheScan() throws Exception {
        // A new DbLoader with every GarbageRecord row deleted leaves the scanner with no rules.
        // scan still asserts that the listener's finish callback arrives.
        DbLoader.instance = new DbLoader();
        DbLoader.instance.getWritableDatabase().delete("GarbageRecord", null, null);

        assertFalse(names(scan(true).allGarbageList).contains("其他垃圾"));
    }
}
