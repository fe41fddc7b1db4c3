/*
 * Checks AdRequestTask end to end under Robolectric, against a local ad server started from a stub
 * file on port 8765. Each test builds a loader chain from JSON and starts the request the way the
 * launcher activity does. It then drives the main looper, where the background HTTP calls post
 * back. Finally it checks the request's config, its loader chain and flags, and what the server
 * received.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gmiles.cleaner.R;
import com.xiang.yun.major.adcore.ad.data.PositionConfigBean;
import com.xiang.yun.major.adcore.ad.loader.AdLoader;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdRequestTaskTest {
    private AdServer server;
    private Activity activity;
    /**
     * A shadow of the main looper, which the tests idle by hand to run whatever the request posts.
     */
    private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, started from the same stub positions.
        server = AdServer.start(8765, Path.of("stubs/adserver/positions.json"));
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @After
    public void tearDown() {
        // Stopping the server frees port 8765 for the next test's server.
        server.stop();
    }

    /** The launcher activity's request for the position */
    private AdRequestTask launch(AdRequest request) {
        AdRequestTask task = new AdRequestTask(request);
        // The same guard as MainActivity: the request is started only when shouldProceed allows
        // it.
        if (task.shouldProceed()) {
            task.startOnce();
        }
        return task;
    }

    /** Gives the request a chain of loaders built from the entries, not loaded */
    private static void chain(AdRequest request, String entries) {
        ((ConfigurableAdWorker) request.adWorker).buildChain(JSON.parseArray(entries, PositionConfigBean.AdConfig.class));
    }

    /** Idles the main looper, where the background HTTP calls post back, until done holds */
    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds, giving background threads time to post
        // before each idle. The assert fails the test if done never holds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            mainLooper.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void launcherRequestBuildsAndLoadsTheServersChain() throws Exception {
        AdRequest request = new AdRequest(activity, activity.getString(R.string.ad_position_id));
        // Two cached CSJ entries scoring 12.5 and 15, a cached GDT entry with no score, and an
        // uncached KS entry at 30.
        chain(request, "[{sourceType:'CSJ',adScore:12.5,cached:true},{sourceType:'GDT',cached:true},"
                + "{sourceType:'CSJ',adScore:15,cached:true},{sourceType:'KS',adScore:30}]");
        AdRequestTask task = launch(request);
        idleUntil(() -> task.adLoaded);

        // The scores sent with the first config request: one per cached source type, keeping the
        // highest. CSJ is 15, GDT has no score and sends -1, and uncached KS is left out, giving
        // two keys in all.
        JSONObject scores = JSON.parseObject(server.configRequests.get(0)).getJSONObject("adScores");
        assertEquals(2, scores.size());
        assertEquals(15.0, scores.getDoubleValue("CSJ"), 0);
        assertEquals(-1.0, scores.getDoubleValue("GDT"), 0);
        ConfigurableAdWorker worker = (ConfigurableAdWorker) request.adWorker;
        // The worker's config must be the very object held by its config source.
        assertSame(worker.positionConfig, ((PositionConfigHolder) worker.configSource).positionConfig);
        List<PositionConfigBean.AdConfig> entries = worker.positionConfig.getAdConfig();
        // The server's config has three entries, which replace the four built by chain.
        assertEquals(3, entries.size());
        AdLoader loader = request.firstLoader;
        // The rebuilt chain follows the config's entries in order, and a loader holds an ad
        // exactly when its entry has an adId.
        for (PositionConfigBean.AdConfig entry : entries) {
            assertSame(entry, loader.getSource());
            assertEquals(entry.adId != null, loader.hasAd());
            loader = loader.next;
        }
        assertNull(loader);
        // The request's ad source ends as CSJ.
        assertEquals("CSJ", request.adSource);
    }

    @Test
    public void loaderHoldingAnAdStopsAtShouldProceed() {
        AdRequest request = new AdRequest(activity, "1001");
        chain(request, "[{sourceType:'CSJ',adId:'a'}]");
        // Loading first gives the loader its ad, so shouldProceed refuses and the request counts
        // as finished without ever starting.
        request.startLoad();
        launch(request);
        assertFalse(request.requestStarted);
        assertTrue(request.requestFinished);
    }

    @Test
    public void unknownPositionReportsAndGoesOnLoading() throws Exception {
        AdRequest request = new AdRequest(activity, "9999");
        chain(request, "[{sourceType:'CSJ',adId:'a'}]");
        launch(request);
        // The unknown position makes an event naming 9999 reach the server, while the chain built
        // earlier still holds its ad.
        idleUntil(() -> !server.events.isEmpty());
        assertEquals("9999", JSON.parseObject(server.events.get(0)).getJSONObject("data").getString("position_id"));
        assertTrue(request.firstLoader.hasAd());
    }

    @Test
    public void timeoutGoesOnLoadingAndDropsTheLateAnswer() throws Exception {
        // The latch holds back the server's answer until it is counted down.
        server.holdBack = new CountDownLatch(1);
        AdRequest request = new AdRequest(activity, "1001");
        chain(request, "[{sourceType:'CSJ',adId:'a'}]");
        AdLoader first = request.firstLoader;
        AdRequestTask task = launch(request);
        // Five seconds of looper time pass the request timeout, so the timeout has run and loading
        // went on with the chain built here.
        mainLooper.idleFor(5, TimeUnit.SECONDS);
        assertTrue(task.timedOut);
        assertTrue(first.hasAd());

        server.holdBack.countDown();
        // Waits up to about ten seconds for the late answer to be posted to the main looper.
        for (int i = 0; i < 1000 && mainLooper.isIdle(); i++) {
            Thread.sleep(10);
        }
        assertFalse(mainLooper.isIdle());
        // Delivers the late answer, which must change nothing: no config, the same first loader,
        // and adLoaded still false.
        mainLooper.idle();
        assertNull(((ConfigurableAdWorker) request.adWorker).positionConfig);
        assertSame(first, request.firstLoader);
        assertFalse(task.adLoaded);
    }
}
