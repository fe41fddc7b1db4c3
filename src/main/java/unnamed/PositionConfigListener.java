package unnamed;

import com.xiang.yun.major.adcore.ad.data.PositionConfigBean;

/**
 * Receives the answer to an ad config request, on the main looper.
 */
public interface PositionConfigListener {
    /** The ad server answered with the position's config */
    void onConfigLoaded(PositionConfigBean config);

    /** The request failed: an HTTP error code and its message, or -1 and the failure */
    void reportError(int code, String msg);
}
