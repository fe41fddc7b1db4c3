/*
 * A plain bean: AdConfig uses public fields, and only sourceType has a getter.
 */
package com.xiang.yun.major.adcore.ad.data;

import java.util.List;

/**
 * Stand-in of the ad SDK's position config (the SDK is not rebuilt): what the ad server answers for an ad position,
 * an ordered list of entries, one for each ad source to load. fastjson fills it from the server's JSON.
 */
public class PositionConfigBean {
    private List<AdConfig> adConfig;

    public List<AdConfig> getAdConfig() {
        return adConfig;
    }

    public void setAdConfig(List<AdConfig> adConfig) {
        this.adConfig = adConfig;
    }

    /** One entry: an ad source and the ad it has for the position */
    public static class AdConfig {
        public String sourceType;
        /** The source's ad, null when it has none */
        public String adId;
        /** The ad's score, null when the source gives none */
        public Double adScore;
        /** The source holds the ad in its cache already */
        public boolean cached;

        public String getSourceType() {
            return sourceType;
        }
    }
}
