/*
 * A process-wide singleton, made on first use, that builds the endpoint once from the first
 * Context passed in. Every request runs on one background thread, so requests go out one at a time
 * in the order they were given. request makes the JSON body on the caller's thread; the worker
 * then opens and writes the connection with post, reads and parses the answer, and only hands the
 * callback to the main looper.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.gmiles.cleaner.R;
import com.xiang.yun.major.adcore.ad.data.PositionConfigBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends ad config requests as JSON to the ad server (the setting R.string.ad_server_url, path /config) off the main
 * thread, and calls each request's callback back on the main looper: with the position config that the server
 * answered, or with the HTTP error or the failure.
 */
public class AdConfigService {
    private static AdConfigService instance;

    private final String url;
    /**
     * One thread: a slow server delays every request queued behind it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private AdConfigService(Context context) {
        // Fixed here; later getInstance calls ignore their context.
        url = context.getString(R.string.ad_server_url) + "/config";
    }

    public static synchronized AdConfigService getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfigService(context);
        }
        return instance;
    }

    public void request(AdConfigRequest request) {
        // Serialized before the task is queued, so the body matches the request as it was at this
        // call.
        String body = JSON.toJSONString(request);
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                HttpURLConnection connection = post(url, body);
                try {
                    int code = connection.getResponseCode();
                    // Only 200 is parsed; any other status, other 2xx codes included, goes to
                    // reportError with its code and message.
                    if (code == HttpURLConnection.HTTP_OK) {
                        PositionConfigBean config;
                        try (InputStream in = connection.getInputStream()) {
                            config = JSON.parseObject(in, PositionConfigBean.class);
                        }
                        main.post(() -> request.callback.onConfigLoaded(config));
                    } else {
                        String message = connection.getResponseMessage();
                        main.post(() -> request.callback.reportError(code, message));
                    }
                } finally {
                    // Runs after either branch, and also when getResponseCode or parsing throws,
                    // before the outer catch reports the failure.
                    connection.disconnect();
                }
            } catch (IOException | JSONException e) {
                // Network and parse failures use -1, which is never an HTTP status, so callers can
                // tell them apart.
                main.post(() -> request.callback.reportError(-1, e.toString()));
            }
        });
    }

    /** Opens a connection that posts the JSON body to the address */
    static HttpURLConnection post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        // Needed before getOutputStream, so the connection sends a request body.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Closing the stream ends the body; the response is read later by the caller through
        // getResponseCode.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }
}
