/*
 * Holds one result item, filled by GarbageScanHelper and FileScanUtils. For rule items,
 * collectFiles adds to filesCount and garbageSize by reading and setting them again, so both must
 * still be at their zero defaults when the walk starts. The rule's package, name, folder and
 * TYPE_AD are set after the walk. Cache items carry the app's label and the cache bytes that
 * StorageStatsManager reports.
 */
package com.android_x.base_clean.newclean.bean;

/**
 * One junk item inside a group: a folder, an app's cache or a rule's folder.
 */
public class SecondLevelGarbageInfo {
    /**
     * Bytes: summed file lengths for rule items, cache bytes for cache items.
     */
    private long garbageSize;
    /**
     * Files counted for rule items, subfolders included.
     */
    private int filesCount;
    private boolean checked;
    private String packageName;
    private GarbageType garbageType;
    private String filecatalog;
    private String appGarbageName;
    private String garbageName;

    public long getGarbageSize() {
        return garbageSize;
    }

    public void setGarbageSize(long garbageSize) {
        this.garbageSize = garbageSize;
    }

    public int getFilesCount() {
        return filesCount;
    }

    public void setFilesCount(int filesCount) {
        this.filesCount = filesCount;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public GarbageType getGarbageType() {
        return garbageType;
    }

    public void setGarbageType(GarbageType garbageType) {
        this.garbageType = garbageType;
    }

    /**
     * The folder the item was found in: a plain path or a document URI.
     */
    public void setFilecatalog(String filecatalog) {
        this.filecatalog = filecatalog;
    }

    public void setAppGarbageName(String appGarbageName) {
        this.appGarbageName = appGarbageName;
    }

    public void setGarbageName(String garbageName) {
        this.garbageName = garbageName;
    }
}
