/*
 * Tags each scanned group or item by its kind; GarbageScanHelper sets these values.
 */
package com.android_x.base_clean.newclean.bean;

/**
 * The kinds of junk that the scan reports.
 */
public enum GarbageType {
    TYPE_CACHE, TYPE_AD, TYPE_APK, TYPE_APK_INSTALLED, TYPE_APK_UNINSTALLED, TYPE_OTHER, TYPE_MEMORY
}
