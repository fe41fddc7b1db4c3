/*
 * A mutable box for the position config that the ad server sent; a worker reads it as its config
 * source.
 */
package unnamed;

import com.xiang.yun.major.adcore.ad.data.PositionConfigBean;

/**
 * The source of a worker's position config: it holds the config that the ad server answered with.
 */
public class PositionConfigHolder {
    public PositionConfigBean positionConfig;
}
