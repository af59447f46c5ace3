/*
 * Stand-in for the analytics server (the server the reaper SDK posts events to, named by the
 * manifest meta-data "lenovo:customReaperServer"): a loopback HTTP server that accepts the SDK's
 * JSON posts and keeps the category/action pairs of the events it received. Point the SDK at it
 * with AnalyticsTracker.getInstance().setSetting("lenovo:customReaperServer", standIn.url()).
 */
package reaper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class AnalyticsServerStandIn {

    /** One received event. */
    public record Pair(String category, String action) {
    }

    private final List<Pair> received = new ArrayList<>();
    private HttpServer server;

    /** Starts on 127.0.0.1 with a free port. */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Where the SDK posts to (changes with each start). */
    public synchronized String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/reaper";
    }

    /** The events received so far, in order. */
    public synchronized List<Pair> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            List<Pair> events = new ArrayList<>();
            try (InputStream in = exchange.getRequestBody()) {
                JsonObject body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject();
                JsonArray array = body.getAsJsonArray("events");
                if (array != null) {
                    for (JsonElement element : array) {
                        JsonObject event = element.getAsJsonObject();
                        events.add(new Pair(event.get("category").getAsString(), event.get("action").getAsString()));
                    }
                }
            } catch (RuntimeException e) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            synchronized (this) {
                received.addAll(events);
            }
            exchange.sendResponseHeaders(200, -1);
        }
    }
}
