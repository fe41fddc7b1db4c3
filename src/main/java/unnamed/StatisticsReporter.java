/*
 * Three static fillers write a StatisticsBean's fields into an event's org.json object. report
 * then wraps the event name and that object into one body and posts it on a single background
 * thread. Callers must fill the JSON first and call report last, because the body is turned into
 * text when report is called.
 */
package unnamed;

import com.gmiles.cleaner.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports statistics events to the ad server's statistics address (the setting R.string.ad_server_url, path
 * /statistics), off the main thread; and fills an event's JSON with the fields of a StatisticsBean.
 */
public class StatisticsReporter {
    /** The ad scene of a request that names no other */
    public static final String DEFAULT_SCENE = "default";

    private static final StatisticsReporter INSTANCE = new StatisticsReporter();

    /**
     * There is one thread, so reports go out one at a time in the order report was called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static StatisticsReporter getInstance() {
        return INSTANCE;
    }

    /** Puts the field common to every event: the ad handler's position */
    public static void fillCommon(StatisticsBean bean, JSONObject json) throws JSONException {
        json.put("position_id", bean.positionId);
    }

    /** Puts the best ad score of the request and its source */
    public static void fillExtra(JSONObject json, StatisticsBean bean) throws JSONException {
        // org.json rejects a NaN or infinite double, so such a score makes this throw to the
        // caller.
        json.put("max_ad_score", bean.maxAdScore);
        json.put("max_ad_source", bean.maxAdSource);
    }

    /** Puts the reported ad score, its source and the request's duration */
    public static void appendFields(JSONObject json, StatisticsBean bean) {
        // A failing put is only printed here. The remaining fields are skipped, but the event can
        // still be reported.
        try {
            json.put("reported_ad_score", bean.reportedAdScore);
            json.put("reported_ad_source", bean.reportedAdSource);
            json.put("request_duration", bean.requestDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Sends the event and its fields to the ad server */
    public void report(String event, JSONObject json) {
        String url = AppContext.Holder.INSTANCE.context.getString(R.string.ad_server_url) + "/statistics";
        Map<String, Object> map = new HashMap<>();
        map.put("event", event);
        map.put("data", json);
        // Builds {"event": event, "data": {...}}. The text is fixed now, so later changes to json
        // are not sent.
        String body = new JSONObject(map).toString();
        executor.execute(() -> {
            try {
                HttpURLConnection connection = AdConfigService.post(url, body);
                // Reading the response code makes the request complete; the answer itself is
                // ignored.
                connection.getResponseCode();
                connection.disconnect();
            } catch (IOException e) {
                // A network failure is printed and the event is lost; there is no retry.
                e.printStackTrace();
            }
        });
    }
}
