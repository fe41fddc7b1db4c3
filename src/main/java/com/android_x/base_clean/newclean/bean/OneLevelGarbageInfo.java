/*
 * Holds one result group, filled through setters by GarbageScanHelper. scanMemoryGarbage sets the
 * name, size, type and checked flag, and scanApkFolder adds the archive's path, package, version
 * and a status text. subGarbages starts as an empty list, but setSubGarbages replaces it with the
 * list passed, so caller and group then share that one list. subItems is final and only grows
 * through addSubItem.
 */
package com.android_x.base_clean.newclean.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of junk as the result list shows it: an app, an APK file, a memory entry or a named
 * group such as "其他垃圾".
 */
public class OneLevelGarbageInfo {
    private String appPackageName;
    private String appGarbageName;
    /**
     * Bytes: a process's PSS times 1024 for memory groups, the file length for APK groups.
     */
    private long totalSize;
    /**
     * scanApkFolder first sets TYPE_APK, then replaces it with the installed or uninstalled type
     * when the archive can be parsed.
     */
    private GarbageType garbageType;
    /**
     * Memory groups take the caller's flag; APK groups always start checked.
     */
    private boolean allChecked;
    /**
     * For APK groups, the absolute path of the .apk file.
     */
    private String garbageCatalog;
    /**
     * Status text for APK groups: damaged, installed or not installed.
     */
    private String descp;
    private String versionName;
    private int versionCode;
    private List<SecondLevelGarbageInfo> subGarbages = new ArrayList<>();
    /**
     * The group's expandable sub-items, kept apart from subGarbages.
     */
    private final List<SecondLevelGarbageInfo> subItems = new ArrayList<>();

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getAppGarbageName() {
        return appGarbageName;
    }

    public void setAppGarbageName(String appGarbageName) {
        this.appGarbageName = appGarbageName;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setGarbageType(GarbageType garbageType) {
        this.garbageType = garbageType;
    }

    public boolean isAllChecked() {
        return allChecked;
    }

    public void setAllChecked(boolean allChecked) {
        this.allChecked = allChecked;
    }

    public String getGarbageCatalog() {
        return garbageCatalog;
    }

    public void setGarbageCatalog(String garbageCatalog) {
        this.garbageCatalog = garbageCatalog;
    }

    public void setDescp(String descp) {
        this.descp = descp;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * The group's items; never null.
     */
    public List<SecondLevelGarbageInfo> getSubGarbages() {
        return subGarbages;
    }

    public void setSubGarbages(List<SecondLevelGarbageInfo> subGarbages) {
        this.subGarbages = subGarbages;
    }

    public void addSecondGarbage(SecondLevelGarbageInfo garbage) {
        subGarbages.add(garbage);
    }

    public void addSubItem(SecondLevelGarbageInfo item) {
        subItems.add(item);
    }
}
