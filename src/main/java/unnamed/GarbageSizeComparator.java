/*
 * Sorts second-level junk items by size so the largest come first, as a Comparator for any sort
 * call.
 */
package unnamed;

import com.android_x.base_clean.newclean.bean.SecondLevelGarbageInfo;

import java.util.Comparator;

/**
 * Orders items by size, largest first.
 */
public class GarbageSizeComparator implements Comparator<SecondLevelGarbageInfo> {
    public final GarbageScanHelper helper;

    public GarbageSizeComparator(GarbageScanHelper helper) {
        this.helper = helper;
    }

    @Override
    public int compare(SecondLevelGarbageInfo a, SecondLevelGarbageInfo b) {
        // The arguments are swapped to put bigger sizes first. Long.compare gives only the sign,
        // so large sizes cannot overflow. For example, a=5 and b=3 give Long.compare(3, 5) = -1,
        // so a goes first.
        return Long.compare(b.getGarbageSize(), a.getGarbageSize());
    }
}
