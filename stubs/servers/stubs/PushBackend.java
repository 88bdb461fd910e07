package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push backend that TokenRegistrar posts to (POST api/client/store): it runs on
 * this machine, keeps every registration posted to it and answers with the JSON the client reads.
 * Point the app at it with the system property "tablelamp.push.url" set to {@link #url()}.
 */
public class PushBackend {
    private final HttpServer server;
    private final List<JsonObject> registrations = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();

    public PushBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/client/store", this::store);
    }

    public PushBackend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL, with the trailing slash that Retrofit needs. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The registrations stored so far, in the order they arrived. */
    public List<JsonObject> registrations() {
        return registrations;
    }

    private void store(HttpExchange exchange) throws IOException {
        try (InputStreamReader body = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            registrations.add(gson.fromJson(body, JsonObject.class));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("message", "stored");
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
