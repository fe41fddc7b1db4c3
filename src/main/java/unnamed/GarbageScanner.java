/*
 * Runs one garbage scan across several categories and collects the results. startScan resets every
 * result list and completion flag, starts a looper thread with uiHandler bound to it, and submits
 * a ScanTask to the thread pool. ScanTask fans the work out to the category worker tasks. Each
 * worker stores its list on this object and posts a numbered message. handleMessage sets the
 * matching done flag and calls finishScan or mergeResults, so the flags are read and written on
 * that one looper thread. Once all six category flags are set, finishScan folds everything into
 * allGarbageList, notifies the listener and quits the looper.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android_x.base_clean.newclean.bean.GarbageType;
import com.android_x.base_clean.newclean.bean.OneLevelGarbageInfo;
import com.android_x.base_clean.newclean.bean.SecondLevelGarbageInfo;
import com.blankj.utilcode.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 垃圾扫描管理器
 */
public class GarbageScanner {

    /**
     * Per-category first-level results, each written by its own worker task and read in
     * finishScan. A worker scans only when its list is null or empty, so startScan must clear
     * these before each run.
     */
    public List<OneLevelGarbageInfo> androidDataGarbageList, memoryGarbageList, apkGarbageList, systemGarbageList;
    /**
     * Package records loaded by ScanTask from the database; mergeResults only checks whether this
     * list is empty.
     */
    public List<PackageRecord> packageNameList;
    /**
     * Garbage records loaded by ScanTask, filtered down to records with a usable package name,
     * then split by index range among the chunk tasks.
     */
    public List<GarbageRecord> appInfoList;
    /**
     * appCacheList holds the per-app cache items that finishScan wraps into one leading entry;
     * pendingSecondLevelGarbage gathers chunk results until all four chunks have reported.
     */
    public List<SecondLevelGarbageInfo> appCacheList, pendingSecondLevelGarbage;
    /**
     * allGarbageList is replaced with a new list on each startScan rather than cleared, so a list
     * a caller took from an earlier scan keeps its contents.
     */
    public List<OneLevelGarbageInfo> resultGarbageList, allGarbageList = new ArrayList<>();
    public GarbageScanHelper garbageHelper;
    /**
     * Bound to the looper of the thread that startScan starts, so handleMessage and every listener
     * call made from finishScan run on that thread.
     */
    public Handler uiHandler;
    public Context context;
    public GarbageScanHelper.ScanListener listener;
    /**
     * Completion flags for the six categories; finishScan does nothing until all of them are true.
     */
    public boolean appCacheScanDone, dbScanDone, memoryScanDone, apkScanDone, systemScanDone, androidDataScanDone;
    /**
     * One flag per chunk task; mergeResults acts only when all four are true, then resets them.
     */
    public boolean firstChunkDone = false, secondChunkDone = false, thirdChunkDone = false, fourthChunkDone = false;

    /**
     * The helper is built on the application-wide context, not the one passed in, and shares the
     * listener so worker tasks can report progress directly.
     */
    public GarbageScanner(Context context, GarbageScanHelper.ScanListener myListener) {
        this.listener = myListener;
        garbageHelper = new GarbageScanHelper(AppContext.Holder.INSTANCE.context);
        garbageHelper.listener = myListener;
        this.context = context;
        pendingSecondLevelGarbage = new ArrayList<>();
    }

    /**
     * chunkSize goes unchanged into ScanTask, where the memory and app-cache workers read it; the
     * database chunks are sized separately from the record count.
     */
    public void startScan(int chunkSize) {
        // When scanning is not allowed this returns with no message and no listener call.
        if (!FileScanUtils.isScanAllowed()) {
            return;
        }
        // Stale true flags from an earlier scan would let finishScan complete before the new
        // workers report, so all of them are cleared first.
        dbScanDone = false;
        memoryScanDone = false;
        apkScanDone = false;
        appCacheScanDone = false;
        systemScanDone = false;
        androidDataScanDone = false;
        firstChunkDone = false;
        secondChunkDone = false;
        thirdChunkDone = false;
        fourthChunkDone = false;
        allGarbageList = new ArrayList<>();
        pendingSecondLevelGarbage = new ArrayList<>();
        // Lists are cleared in place where they exist; an empty list is what makes each worker
        // rescan instead of keeping old results.
        if (androidDataGarbageList != null) {
            androidDataGarbageList.clear();
        } else {
            androidDataGarbageList = new ArrayList<>();
        }
        if (memoryGarbageList != null) {
            memoryGarbageList.clear();
        } else {
            memoryGarbageList = new ArrayList<>();
        }
        if (apkGarbageList != null) {
            apkGarbageList.clear();
        } else {
            apkGarbageList = new ArrayList<>();
        }
        if (systemGarbageList != null) {
            systemGarbageList.clear();
        } else {
            systemGarbageList = new ArrayList<>();
        }
        if (appCacheList != null) {
            appCacheList.clear();
        } else {
            appCacheList = new ArrayList<>();
        }
        // A non-empty resultGarbageList makes ScanTask skip the database scan (message 10), so
        // clearing it forces that scan again.
        if (resultGarbageList != null) {
            resultGarbageList.clear();
        } else {
            resultGarbageList = new ArrayList<>();
        }

        ScanHandlerThread workHandlerThread = new ScanHandlerThread("handler_thread", "\u200bcom.zxly.assist.utils.CleanUtils2");
        workHandlerThread.setName(ThreadNames.makeName(workHandlerThread.getName(), "\u200bcom.zxly.assist.utils.CleanUtils2"));
        workHandlerThread.start();
        // uiHandler must be assigned before ScanTask is submitted below, because every worker
        // posts its completion through it.
        uiHandler = new Handler(workHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Codes 0 to 3 and 9 complete the apk, memory, system, app-cache and android-data
                // categories; 8 and 10 both mark the database category done; 4 to 7 carry one
                // chunk's result list in msg.obj.
                switch (msg.what) {
                    case 0:
                        apkScanDone = true;
                        finishScan();
                        break;
                    case 1:
                        memoryScanDone = true;
                        finishScan();
                        break;
                    case 2:
                        systemScanDone = true;
                        finishScan();
                        break;
                    case 3:
                        appCacheScanDone = true;
                        finishScan();
                        break;
                    case 4:
                        // A null or empty chunk result still marks that chunk as done, so
                        // mergeResults can still see all four flags set.
                        List<SecondLevelGarbageInfo> list = (List<SecondLevelGarbageInfo>) msg.obj;
                        if (list != null && list.size() > 0) {
                            pendingSecondLevelGarbage.addAll(list);
                        }

                        firstChunkDone = true;
                        mergeResults(GarbageScanner.this);
                        break;
                    case 5:
                        List<SecondLevelGarbageInfo> list5 = (List<SecondLevelGarbageInfo>) msg.obj;
                        if (list5 != null && list5.size() > 0) {
                            pendingSecondLevelGarbage.addAll(list5);
                        }
                        secondChunkDone = true;
                        mergeResults(GarbageScanner.this);
                        break;
                    case 6:
                        List<SecondLevelGarbageInfo> list6 = (List<SecondLevelGarbageInfo>) msg.obj;
                        if (list6 != null && list6.size() > 0) {
                            pendingSecondLevelGarbage.addAll(list6);
                        }
                        thirdChunkDone = true;
                        mergeResults(GarbageScanner.this);
                        break;
                    case 7:
                        List<SecondLevelGarbageInfo> list7 = (List<SecondLevelGarbageInfo>) msg.obj;
                        if (list7 != null && list7.size() > 0) {
                            pendingSecondLevelGarbage.addAll(list7);
                        }
                        fourthChunkDone = true;
                        mergeResults(GarbageScanner.this);
                        break;
                    case 8:
                        dbScanDone = true;
                        finishScan();
                        break;
                    case 9:
                        androidDataScanDone = true;
                        finishScan();
                        break;
                    case 10:
                        dbScanDone = true;
                        finishScan();
                        break;
                    default:
                        break;
                }
            }
        };
        ThreadPool.execute(new ScanTask(this, chunkSize));

    }

    /**
     * Called after every category message and from mergeResults; it returns without effect until
     * all six done flags are true.
     */
    public final void finishScan() {

        if (appCacheScanDone && dbScanDone && apkScanDone && memoryScanDone && systemScanDone && androidDataScanDone) {
            if (resultGarbageList == null) {
                resultGarbageList = new ArrayList<>();
            }

            // Android-data entries are merged into the per-app results by package name, ignoring
            // case. For example, an existing "com.a" of 100 bytes and an android-data "COM.A" of
            // 40 bytes become one entry of 140 bytes with both sets of sub-items.
            if (androidDataGarbageList != null && androidDataGarbageList.size() > 0) {
                for (OneLevelGarbageInfo oneLevelGarbageInfo : androidDataGarbageList) {
                    boolean isFind = false;
                    for (int pos = 0; pos < resultGarbageList.size(); pos++) {
                        // Entries with an empty package name on either side never match, so such
                        // android-data entries are always appended as new entries.
                        if (resultGarbageList.get(pos) != null && !TextUtils.isEmpty(resultGarbageList.get(pos).getAppPackageName()) && !TextUtils.isEmpty(oneLevelGarbageInfo.getAppPackageName())) {
                            if (resultGarbageList.get(pos).getAppPackageName().toLowerCase().equals(oneLevelGarbageInfo.getAppPackageName().toLowerCase())) {
                                isFind = true;
                                resultGarbageList.get(pos).setTotalSize(resultGarbageList.get(pos).getTotalSize() + oneLevelGarbageInfo.getTotalSize());
                                resultGarbageList.get(pos).getSubGarbages().addAll(oneLevelGarbageInfo.getSubGarbages());
                                break;
                            }
                        }
                    }
                    if (!isFind) {
                        this.resultGarbageList.add(oneLevelGarbageInfo);
                    }
                }
            }

            List<SecondLevelGarbageInfo> cacheList = appCacheList;

            // All app-cache items are wrapped into one first-level entry that is inserted at index
            // 0, so it comes first in the result.
            if (cacheList != null && cacheList.size() > 0) {
                OneLevelGarbageInfo cacheFirstLevelInfo = new OneLevelGarbageInfo();
                cacheFirstLevelInfo.setSubGarbages(cacheList);
                // Only non-null items count toward the total; for example, items of 10, 20 and 30
                // bytes give 60.
                long total = 0;
                for (int i = 0; i < cacheList.size(); i++) {
                    if (appCacheList.get(i) != null) {
                        total += cacheList.get(i).getGarbageSize();
                        cacheFirstLevelInfo.addSubItem(cacheList.get(i));
                    }
                }

                cacheFirstLevelInfo.setTotalSize(total);
                cacheFirstLevelInfo.setAppGarbageName("系统缓存");
                cacheFirstLevelInfo.setGarbageType(GarbageType.TYPE_CACHE);
                cacheFirstLevelInfo.setAllChecked(true);
                resultGarbageList.add(0, cacheFirstLevelInfo);

            }
            // allGarbageList is built in this order: merged per-app results (cache entry first),
            // then APKs, memory, and system garbage. Null lists are skipped.
            if (!CollectionUtils.isEmpty(resultGarbageList)) {
                allGarbageList.addAll(resultGarbageList);
            }
            if (!CollectionUtils.isEmpty(apkGarbageList)) {
                allGarbageList.addAll(apkGarbageList);
            }
            if (!CollectionUtils.isEmpty(memoryGarbageList)) {
                allGarbageList.addAll(memoryGarbageList);
            }
            if (!CollectionUtils.isEmpty(systemGarbageList)) {
                allGarbageList.addAll(systemGarbageList);
            }

            // The listener is called on the scan looper thread, so a listener that updates views
            // has to switch threads itself.
            if (listener != null) {

                listener.onScanFinished();

            }
            // The scan is over, so the looper thread that startScan started is quit.
            if (uiHandler != null) {
                uiHandler.getLooper().quitSafely();
            }
        }
    }

    /**
     * Runs after each chunk message. The flags are reset before merging, so another chunk message
     * cannot start a second merge of the same batch.
     */
    public static void mergeResults(GarbageScanner instance) {
        if (instance.firstChunkDone && instance.secondChunkDone && instance.thirdChunkDone && instance.fourthChunkDone) {

            instance.firstChunkDone = false;
            instance.secondChunkDone = false;
            instance.thirdChunkDone = false;
            instance.fourthChunkDone = false;
            if (instance.resultGarbageList == null) {
                instance.resultGarbageList = new ArrayList<>();
            }
            List<OneLevelGarbageInfo> unkonwFirstLevelList = new ArrayList<>();

            // With no package records or no pending items there is nothing to group, so the
            // database category is simply marked done.
            if (instance.packageNameList == null || instance.packageNameList.size() == 0 || instance.pendingSecondLevelGarbage == null || instance.pendingSecondLevelGarbage.size() == 0) {
                instance.dbScanDone = true;
                instance.finishScan();
                return;
            }
            if (instance.pendingSecondLevelGarbage.size() > 0) {
                OneLevelGarbageInfo unkonwFinalOneLevelGarbageInfo = null;
                for (OneLevelGarbageInfo temp : unkonwFirstLevelList) {
                    if ("其他垃圾".equals(temp.getAppGarbageName())) {
                        unkonwFinalOneLevelGarbageInfo = temp;
                        break;
                    }
                }
                if (unkonwFinalOneLevelGarbageInfo == null) {//为空

                    unkonwFinalOneLevelGarbageInfo = new OneLevelGarbageInfo();
                    unkonwFinalOneLevelGarbageInfo.setGarbageType(GarbageType.TYPE_AD);
                    unkonwFinalOneLevelGarbageInfo.setAppGarbageName("其他垃圾");
                    unkonwFinalOneLevelGarbageInfo.setAllChecked(true);
                }
                // All pending items go into one first-level entry. The sizes add up, but the
                // package name and type are overwritten by each item in turn; for example, A (5
                // bytes, pkgA) then B (7 bytes, pkgB) gives 12 bytes and pkgB.
                for (SecondLevelGarbageInfo secondGarbage : instance.pendingSecondLevelGarbage) {
                    unkonwFinalOneLevelGarbageInfo.addSecondGarbage(secondGarbage);

                    long total = unkonwFinalOneLevelGarbageInfo.getTotalSize() + secondGarbage.getGarbageSize();
                    unkonwFinalOneLevelGarbageInfo.setTotalSize(total);
                    unkonwFinalOneLevelGarbageInfo.setAppPackageName(secondGarbage.getPackageName());
                    unkonwFinalOneLevelGarbageInfo.setGarbageType(secondGarbage.getGarbageType());
                }
                unkonwFirstLevelList.add(unkonwFinalOneLevelGarbageInfo);
                // Clearing the pending items keeps them from being added again if another merge
                // runs in the same scan.
                instance.pendingSecondLevelGarbage.clear();
            }
            instance.resultGarbageList.addAll(unkonwFirstLevelList);

            // The database category completes here rather than through a message when chunk tasks
            // were launched.
            instance.dbScanDone = true;
            instance.finishScan();
        }
    }
}
