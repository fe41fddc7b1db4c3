/*
 * Links a request to its position config. The constructor reads the position's statistics from the
 * request's handler. positionConfig must be set before handleLoaded, which turns the config's
 * entries into the request's loader chain and then starts loading every loader.
 */
package unnamed;

import com.xiang.yun.major.adcore.ad.data.PositionConfigBean;
import com.xiang.yun.major.adcore.ad.loader.AdLoader;

import java.util.List;

/**
 * The worker that takes a position config: once the config has come, it builds the request's loader chain from it,
 * one loader an entry in order, and loads it.
 */
public class ConfigurableAdWorker implements AdWorker {
    public final AdRequest request;
    /** The statistics of the request's ad position */
    public final StatisticsBean statistics;
    public PositionConfigBean positionConfig;
    public PositionConfigHolder configSource = new PositionConfigHolder();

    public ConfigurableAdWorker(AdRequest request) {
        this.request = request;
        this.statistics = request.adHandler.getPositionRecord(request.adPositionId).getStatistics();
    }

    @Override
    public void handleLoaded() {
        // positionConfig is read here with no null check, so it must already be set.
        buildChain(positionConfig.getAdConfig());
        request.startLoad();
    }

    /** Makes the request's loader chain from the entries, one loader an entry in order */
    public void buildChain(List<PositionConfigBean.AdConfig> entries) {
        // last tracks the tail, so each loader is appended at once; with an empty list firstLoader
        // keeps whatever value it had.
        AdLoader last = null;
        for (PositionConfigBean.AdConfig entry : entries) {
            AdLoader loader = new AdLoader(entry);
            if (last == null) {
                request.firstLoader = loader;
            } else {
                last.next = loader;
            }
            last = loader;
        }
    }
}
