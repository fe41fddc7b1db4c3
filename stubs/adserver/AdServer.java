/*
 * Each exchange runs on a cached thread pool, so a config request waiting on holdBack does not
 * block statistics posts. holdBack is read once per request, so only countDown releases a request
 * already waiting, and setting the field to null does not. stop interrupts any waiting handler,
 * which then goes on and answers as usual. The request body is logged before the wait.
 */
package adserver;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in of the ad server (the real server is not rebuilt): a JDK HTTP server on a port of this machine, with a JSON
 * file of positions (position id to config). POST /config answers a config request (JSON with positionId) with that
 * position's config, or 404 for a position the file does not hold; POST /statistics takes a statistics event and
 * prints it. Start it with JDK 17's single-file launch, with fastjson (which the build fetches) for JSON:
 *     java -cp ~/.m2/repository/com/alibaba/fastjson/1.2.83/fastjson-1.2.83.jar stubs/adserver/AdServer.java 8765 stubs/adserver/positions.json
 * Tests start it in-process with start(port, file) and stop it after.
 */
public class AdServer {
    /** The config requests and the statistics events received, as their JSON bodies, in order */
    public final List<String> configRequests = new CopyOnWriteArrayList<>();
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** While set, config answers are held back until it is counted down */
    public volatile CountDownLatch holdBack;

    private final Map<?, ?> positions;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Ad server stand-in on http://localhost:" + args[0]);
    }

    public static AdServer start(int port, Path positionsFile) throws IOException {
        return new AdServer(port, positionsFile);
    }

    private AdServer(int port, Path positionsFile) throws IOException {
        positions = JSON.parseObject(Files.readString(positionsFile));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/config", this::config);
        server.createContext("/statistics", this::statistics);
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void config(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        configRequests.add(body);
        System.out.println("config request: " + body);
        CountDownLatch latch = holdBack;
        try {
            if (latch != null) {
                latch.await();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Object positionId = JSON.parseObject(body).get("positionId");
        Object position = positions.get(positionId);
        if (position == null) {
            answer(exchange, HttpURLConnection.HTTP_NOT_FOUND, "no position " + positionId);
        } else {
            answer(exchange, HttpURLConnection.HTTP_OK, JSON.toJSONString(position));
        }
    }

    private void statistics(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        events.add(body);
        System.out.println("statistics event: " + body);
        answer(exchange, HttpURLConnection.HTTP_OK, "{}");
    }

    private static String read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code == HttpURLConnection.HTTP_OK ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
