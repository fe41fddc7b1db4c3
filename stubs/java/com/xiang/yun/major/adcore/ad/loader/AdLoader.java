/*
 * load runs at once and reads only the entry. adScoreReady becomes true when the entry names an
 * ad, whatever its score.
 */
package com.xiang.yun.major.adcore.ad.loader;

import com.xiang.yun.major.adcore.ad.data.PositionConfigBean;

/**
 * Stand-in of the ad SDK's ad loader (the SDK is not rebuilt): the loader of one ad source, built from one entry of a
 * position config. load() takes the source's ad as the entry describes it. Loaders chain through next.
 */
public class AdLoader {
    /** The next loader of the chain, null at its end */
    public AdLoader next;
    /** The ad's score is settled: load() has taken the ad */
    public boolean adScoreReady;

    private final PositionConfigBean.AdConfig source;
    private boolean loaded;
    private String ad;

    public AdLoader(PositionConfigBean.AdConfig source) {
        this.source = source;
    }

    public PositionConfigBean.AdConfig getSource() {
        return source;
    }

    /** Takes the source's ad, if it has one */
    public void load() {
        loaded = true;
        ad = source.adId;
        adScoreReady = ad != null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean hasAd() {
        return ad != null;
    }

    /** The source holds the ad in its cache, so that it is ready without a fetch */
    public boolean isCacheHit() {
        return source.cached;
    }

    public boolean hasAdScore() {
        return source.adScore != null;
    }

    /** The ad's score, 0 when the source gives none */
    public double getAdScore() {
        return source.adScore != null ? source.adScore : 0;
    }
}
