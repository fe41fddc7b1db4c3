/*
 * An immutable value sent as the JSON body of a config request. Its fields are public final so the
 * serializer writes them, while callback is left out of the JSON and stays on the device to get
 * the answer. Instances come only from Builder, whose setters each store one field and whose build
 * copies them all. adScores is copied by reference, so later changes to the builder's map show in
 * the request.
 */
package unnamed;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Map;

/**
 * An ad config request: what AdConfigService sends to the ad server as JSON, and the callback of its answer.
 */
public class AdConfigRequest {
    public final String requestKey;
    public final String requestSource;
    public final String positionId;
    public final int adType;
    public final String adScene;
    public final int requestMode;
    /** The best ad score of each ad source that the request's loaders hold */
    public final Map<String, Double> adScores;
    /**
     * Left out of the JSON; AdConfigService calls it on the main looper with the config or an
     * error.
     */
    @JSONField(serialize = false)
    public final PositionConfigListener callback;

    private AdConfigRequest(Builder builder) {
        requestKey = builder.requestKey;
        requestSource = builder.requestSource;
        positionId = builder.positionId;
        adType = builder.adType;
        adScene = builder.adScene;
        requestMode = builder.requestMode;
        adScores = builder.adScores;
        callback = builder.callback;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Unlike the other fields, this one is public and set directly; if never set, the request
         * carries null.
         */
        public Map<String, Double> adScores;
        private String requestKey;
        private String requestSource;
        private String positionId;
        private int adType;
        private String adScene;
        private int requestMode;
        private PositionConfigListener callback;

        public void setRequestKey(String requestKey) {
            this.requestKey = requestKey;
        }

        public void setRequestSource(String requestSource) {
            this.requestSource = requestSource;
        }

        public void setPositionId(String positionId) {
            this.positionId = positionId;
        }

        public void setAdType(int adType) {
            this.adType = adType;
        }

        public void setAdScene(String adScene) {
            this.adScene = adScene;
        }

        public void setRequestMode(int requestMode) {
            this.requestMode = requestMode;
        }

        public void setCallback(PositionConfigListener callback) {
            this.callback = callback;
        }

        /**
         * Fields never set keep Java defaults: null for the strings, the map and the callback, 0
         * for adType and requestMode.
         */
        public AdConfigRequest build() {
            return new AdConfigRequest(this);
        }
    }
}
