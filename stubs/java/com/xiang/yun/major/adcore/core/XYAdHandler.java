/*
 * Holds all state in memory. A position record is made on first lookup and kept for the handler's
 * lifetime. The session id changes only through Session.onRequestStart. isDestroyed can be true
 * only for an Activity context.
 */
package com.xiang.yun.major.adcore.core;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import unnamed.StatisticsBean;

/**
 * Stand-in of the ad SDK's ad handler (the SDK is not rebuilt): the ads of one position of a screen, with their ad type
 * and scene, the session of the current config request and a statistics record for each ad position id.
 */
public class XYAdHandler {
    private final Context context;
    private final String positionId;
    private final int adType;
    private final String adScene;
    private final Session session = new Session();
    private final Map<String, PositionRecord> records = new HashMap<>();

    public XYAdHandler(Context context, String positionId, int adType, String adScene) {
        this.context = context;
        this.positionId = positionId;
        this.adType = adType;
        this.adScene = adScene;
    }

    public static Session getSession(XYAdHandler handler) {
        return handler.session;
    }

    public PositionRecord getPositionRecord(String adPositionId) {
        PositionRecord record = records.get(adPositionId);
        if (record == null) {
            record = new PositionRecord();
            records.put(adPositionId, record);
        }
        return record;
    }

    public String getPositionId() {
        return positionId;
    }

    public int getAdType() {
        return adType;
    }

    public String getAdScene() {
        return adScene;
    }

    /** The id of the current request's session, null before the first request */
    public String getSessionId() {
        return session.id;
    }

    /** The handler is done with once its screen is destroyed */
    public boolean isDestroyed() {
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }

    /** The session of a handler's config request */
    public static class Session {
        private String id;

        /** A config request starts: it opens a new session, whose id its statistics carry */
        public void onRequestStart() {
            id = UUID.randomUUID().toString();
        }
    }

    /** The record of one ad position id: its statistics */
    public static class PositionRecord {
        private final StatisticsBean statistics = new StatisticsBean();

        public StatisticsBean getStatistics() {
            return statistics;
        }
    }
}
