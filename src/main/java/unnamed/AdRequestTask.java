/*
 * Runs one ad-position configuration request for an AdRequest and hands the result back to that
 * request's ad worker. startOnce guards entry with the request's requestStarted flag. sendRequest
 * gathers per-source ad scores from the request's loader chain, records the best score in the
 * position statistics, arms a 5-second timeout and sends an AdConfigRequest with this object as
 * the callback. The service answers through onConfigLoaded or reportError; each cancels the
 * timeout and, unless timedOut is set, ends in tryLoad. tryLoad either lets the worker handle the
 * loaded config or marks the request finished and resumes loading. State is shared with AdRequest
 * only through its flags and handler.
 */
package unnamed;

import android.os.SystemClock;

import com.alibaba.fastjson.JSON;
import com.xiang.yun.major.adcore.ad.data.PositionConfigBean;
import com.xiang.yun.major.adcore.ad.loader.AdLoader;
import com.xiang.yun.major.adcore.core.XYAdHandler;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个广告请求任务，封装后续流程：
 * 1. 缓存判定 2. 发起网络请求 3. 超时控制 4. 成功/失败处理
 */
public class AdRequestTask implements AdRequestFlow, PositionConfigListener {

    /** 所属的广告请求 */
    public final AdRequest request;
    /**
     * Copied from the request once at construction, so later changes on the request are not seen
     * here.
     */
    public final String slotId;
    public final XYAdHandler adHandler;

    /** 防止 sendRequest 被重复执行 */
    public final AtomicBoolean started = new AtomicBoolean(false);

    /** 超时标记 */
    public volatile boolean timedOut = false;

    /** 请求超时后执行的任务 */
    public final Runnable requestTimeout;

    /** 发送网络请求的时间戳，用于统计 */
    public long requestStartTime;

    /** 来自请求的广告来源 */
    public String adSource;
    /** 位置配置已返回并交给广告处理器 */
    public volatile boolean adLoaded;

    /**
     * The timeout Runnable is built once so the same instance can be posted and later removed from
     * the request's handler.
     */
    public AdRequestTask(AdRequest request) {
        this.request = request;
        this.slotId = request.slotId;
        this.adHandler = request.adHandler;
        this.requestTimeout = new RequestTimeoutRunnable(this);
    }

    /* 入口：仅首次调用时发起请求 */
    @Override
    public void startOnce() {
        // The flag lives on the shared AdRequest, so any later startOnce for the same request does
        // nothing.
        if (!request.requestStarted) {
            request.requestStarted = true;
            StringTable.get("");
            sendRequest();
        }
    }

    /* ---------------- 核心流程 ---------------- */

    /** 缓存检测：已有可用广告时直接结束并尝试加载，返回 false 表示无需继续请求 */
    @Override
    public boolean shouldProceed() {
        adSource = request.adSource;
        // With no ad worker the request is marked finished, but the cache test below still runs
        // and this can still return true.
        if (request.adWorker == null) markFinished();
        StringTable.get("");
        // An ad that is already usable skips the network round trip; tryLoad then picks between
        // worker handoff and resumed loading.
        if (request.hasUsableAd()) {
            StringTable.get("");
            markFinished();
            tryLoad();
            return false;
        }
        return true;
    }

    /** 根据是否存在可用的 loader 更新状态后开始加载 */
    @Override
    public void checkLoaderReady() {
        AdLoader loader = request.findReadyLoader();
        // startLoad runs whether or not a loader is ready; onNoLoader(true) is called first only
        // when none is.
        request.loaderReady = loader != null;
        if (!request.loaderReady) {
            request.onNoLoader(true);
        }
        request.startLoad();
    }

    /* ---------------- 网络请求发起 ---------------- */

    public void sendRequest() {
        if (!started.compareAndSet(false, true)) {
            return;
        }

        // 准备平台参数
        HashMap<String, Double> hashMap = new HashMap<>();
        AdLoader adLoaderWrapper = request.firstLoader;
        String adSourceForMedation = StringTable.get("");
        double maxAdScoreForMedation = 0.0D;

        // Walks the singly linked loader chain through next, scoring only loaders that hold an ad
        // or hit the cache.
        while (adLoaderWrapper != null) {
            // 只统计已加载或命中缓存的 loader
            if (!adLoaderWrapper.hasAd() && !adLoaderWrapper.isCacheHit()) {
                adLoaderWrapper = adLoaderWrapper.next;
                continue;
            }
            String tag = adLoaderWrapper.getSource().getSourceType();
            boolean hasAdScore = adLoaderWrapper.hasAdScore();
            double recordedAdScore = -1.0D;
            double adScore;
            // A score is read when either hasAdScore() or adScoreReady is true; otherwise the
            // source counts as -1.
            if (!hasAdScore && !adLoaderWrapper.adScoreReady) {
                // 没有得分的渠道记为 -1
                adScore = -1.0D;
            } else {
                adScore = adLoaderWrapper.getAdScore();
            }

            // Keeps the highest score per source type. Example: two type-A loaders scoring 0.3 and
            // 0.7 plus a type-B loader with no score give A=0.7 and B=-1.0.
            if (!hashMap.containsKey(tag)) {
                //写入渠道广告得分池
                hashMap.put(tag, adScore);
            } else {
                //之前写过（同一个渠道可能有多个广告）
                Double pingTaiAdScore = hashMap.get(tag);
                // A null stored value leaves recordedAdScore at -1.0, so any score above -1.0
                // replaces it.
                if (pingTaiAdScore != null) recordedAdScore = pingTaiAdScore;
                //如果此渠道有更高得分更新
                if (adScore > recordedAdScore) {
                    hashMap.put(tag, adScore);
                }
            }
            // 若当前渠道的广告得分大于最大得分，则更新最大得分和最大得分渠道
            if (adScore > maxAdScoreForMedation) {
                adSourceForMedation = tag;
                maxAdScoreForMedation = adScore;
            }
            adLoaderWrapper = adLoaderWrapper.next;
        }

        // 写入最大广告得分及其渠道
        String adPlaceId = request.adPositionId;
        StatisticsBean statisticsInfo = adHandler.getPositionRecord(adPlaceId).getStatistics();
        if (statisticsInfo != null) {
            // The same maximum and source are written to both the max and the reported fields.
            statisticsInfo.setMaxAdScore(maxAdScoreForMedation);
            statisticsInfo.setReportedAdScore(maxAdScoreForMedation);
            statisticsInfo.setMaxAdSource(adSourceForMedation);
            statisticsInfo.setReportedAdSource(adSourceForMedation);
        }

        // 标记服务请求开始执行
        XYAdHandler.getSession(request.adHandler).onRequestStart();

        // 超时
        request.handler.postDelayed(requestTimeout, 5000L);

        if (DebugSettings.isDebug()) {
            StringTable.get("");
            if (LogSettings.isEnabled()) {
                // The JSON string is only built when debug and logging are on, and it is
                // discarded.
                JSON.toJSONString(hashMap);
            }
        }

        // 构建广告请求
        AdConfigRequest.Builder builder = AdConfigRequest.builder();
        builder.setRequestKey(request.requestKey);
        builder.setRequestSource(request.requestSource);
        builder.setPositionId(request.adPositionId);
        builder.setAdType(request.adHandler.getAdType());
        builder.setAdScene(request.adHandler.getAdScene());
        builder.setRequestMode(1);
        // The score map is assigned directly to the builder.
        builder.adScores = hashMap;
        builder.setCallback(this); // 由本类负责接收成功 / 失败回调
        AdConfigRequest adRequest = builder.build();
        // 记录请求开始时间并发起请求
        requestStartTime = SystemClock.uptimeMillis();
        AdConfigService.getInstance(request.context).request(adRequest);
    }

    /* ---------------- 成功 / 失败 回调 ---------------- */

    @Override
    public void onConfigLoaded(PositionConfigBean config) {
        StringTable.get("");
        request.handler.removeCallbacks(requestTimeout);

        // A response that arrives after a timeout is dropped without calling tryLoad.
        if (timedOut) {
            StringTable.get("");
            return;
        }

        // Only a non-empty ad config counts as success; a null or empty one goes to reportError
        // with -500.
        if (config != null && config.getAdConfig() != null && config.getAdConfig().size() != 0) {
            // Only a ConfigurableAdWorker can take the config; any other worker type is treated as
            // an error.
            if (!(request.adWorker instanceof ConfigurableAdWorker)) {
                StringTable.get("");
                reportError(-500, StringTable.get(""));
            } else {
                StringTable.get("");
                // Set before tryLoad so that tryLoad takes the handoff branch.
                adLoaded = true;
                // 网络请求耗时
                long adLoadTimeCost = SystemClock.uptimeMillis() - requestStartTime;
                ConfigurableAdWorker adWorker = (ConfigurableAdWorker) request.adWorker;
                adWorker.statistics.requestDuration = adLoadTimeCost;
                // 把位置配置交给广告处理器
                adWorker.positionConfig = config;
                // The config is stored on the worker and on its configSource.
                adWorker.configSource.positionConfig = config;
                tryLoad();
            }
        } else {
            StringTable.get("");
            reportError(-500, StringTable.get(""));
        }
    }

    @Override
    public void reportError(int code, String msg) {
        StringTable.get("");
        StringTable.get("");
        request.handler.removeCallbacks(requestTimeout);
        // When timed out or when the handler is null or destroyed, nothing is reported and tryLoad
        // is not called.
        if (!timedOut && adHandler != null && !adHandler.isDestroyed()) {
            // 非超时和未销毁
            long timeEnd = SystemClock.uptimeMillis();
            StatisticsBean statisticsInfo = new StatisticsBean();
            statisticsInfo.setHandlerHash(adHandler.hashCode());
            statisticsInfo.adPositionId = request.adPositionId;
            statisticsInfo.positionId = adHandler.getPositionId();
            statisticsInfo.setStartTime(requestStartTime);
            statisticsInfo.setEndTime(timeEnd);
            statisticsInfo.setStage(StringTable.get(""));
            statisticsInfo.setErrorCode(code);
            statisticsInfo.errorMessage = msg;
            statisticsInfo.errorSource = StringTable.get("");
            statisticsInfo.sessionId = adHandler.getSessionId();
            final int SLOT_INT = 4;
            statisticsInfo.setReportType(SLOT_INT);
            // 统计失败
            JSONObject statisticsInfoJson = new JSONObject();
            try {
                StatisticsReporter.fillCommon(statisticsInfo, statisticsInfoJson);
                statisticsInfoJson.put(StringTable.get(""), statisticsInfo.getStartTime());
                statisticsInfoJson.put(StringTable.get(""), statisticsInfo.getEndTime());
                statisticsInfoJson.put(StringTable.get(""), statisticsInfo.getDuration());
                statisticsInfoJson.put(StringTable.get(""), statisticsInfo.getErrorCode());
                statisticsInfoJson.put(StringTable.get(""), statisticsInfo.getErrorCode());
                statisticsInfoJson.put(StringTable.get(""), statisticsInfo.getStage());
                statisticsInfoJson.put(StringTable.get(""), statisticsInfo.getErrorSource());
                statisticsInfoJson.put(StringTable.get(""), statisticsInfo.getHandlerHash());
                statisticsInfoJson.put(StringTable.get(""), statisticsInfo.getErrorMessage());
                statisticsInfoJson.put(StringTable.get(""), statisticsInfo.adPositionId);
                statisticsInfoJson.put(StringTable.get(""), statisticsInfo.getSessionId());
                statisticsInfoJson.put(StringTable.get(""), statisticsInfo.getReportType());
                StatisticsReporter.fillExtra(statisticsInfoJson, statisticsInfo);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            StatisticsReporter.appendFields(statisticsInfoJson, statisticsInfo);
            // After reporting, tryLoad runs; while adLoaded is false it marks the request finished
            // and resumes loading.
            StatisticsReporter.getInstance().report(StringTable.get(""), statisticsInfoJson);

            // 请求失败
            tryLoad();
        }
    }

    @Override
    public Runnable getTimeoutTask() {
        // Each call returns a new lambda, unlike requestTimeout. It sets timeoutTriggered and
        // calls sendRequest, which returns at once if a request was already sent.
        return () -> onTimeout();
    }

    private void onTimeout() {
        request.timeoutTriggered = true;
        StringTable.get("");
        sendRequest();
    }

    /**
     * 尝试加载
     */
    @Override
    public void tryLoad() {
        // Handoff needs both a worker and a config delivered by onConfigLoaded.
        if (request.adWorker != null && isAdLoaded()) {
            StringTable.get("");
            request.adWorker.handleLoaded();
        } else {
            if (!isAdLoaded()) {
                StringTable.get("");
            } else {
                StringTable.get("");
            }
            // On fallback, loaderReady is cleared and the request is finished; loadDirectly
            // chooses startLoad over continueLoad.
            request.loaderReady = false;
            markFinished();
            if (request.loadDirectly) {
                request.startLoad();
            } else {
                request.continueLoad();
            }
        }
    }
    /* ---------------- 状态更新辅助 ---------------- */

    public final boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Sets both finished flags together; called from shouldProceed and tryLoad.
     */
    public final void markFinished() {
        request.requestFinished = true;
        request.loadFinished = true;
    }
}
