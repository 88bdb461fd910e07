package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the sound-file backend that FetchMusicLinkAndDownload calls (it can't be had):
 * serves GET {endpoint}/storage/files/{fileId}/download on 127.0.0.1 for each file id that the
 * app names, with a short WAV tone made on the fly. Unknown or refused ids get 404.
 * Point the app at it with the system property "music.backend.endpoint" = getEndpoint().
 */
public class FileBackendServer {
    private static final List<String> FILE_IDS = Arrays.asList("625c8df536cb3", "625c8e03ee1c9",
            "625c8e1aa6ad8", "625c8e0dd37cc", "625c8ddce4188", "617d77aa2e744", "617d78055e1c0",
            "61804885e6198", "6180487dcd7b3", "61803ddb94fd7");
    private final HttpServer server;
    private final Set<String> refused = new HashSet<>();

    public FileBackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/storage/files/", this::handle);
        server.start();
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1";
    }

    /** Refuses (true) or serves again (false) the file with this id. */
    public synchronized void setRefused(String fileId, boolean refuse) {
        if (refuse) refused.add(fileId); else refused.remove(fileId);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String id = parts.length == 6 && "download".equals(parts[5]) ? parts[4] : "";
        boolean serve;
        synchronized (this) {
            serve = FILE_IDS.contains(id) && !refused.contains(id);
        }
        byte[] body = serve ? tone(220 + 40 * FILE_IDS.indexOf(id)) : "{\"message\":\"File not found\",\"code\":404}".getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", serve ? "audio/wav" : "application/json");
        exchange.sendResponseHeaders(serve ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One second of a sine tone: 8 kHz, 16-bit mono PCM in a WAV container. */
    static byte[] tone(int hertz) {
        int rate = 8000, samples = rate;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + samples * 2, 4);
        for (char c : "WAVEfmt ".toCharArray()) out.write(c);
        le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, rate, 4); le(out, rate * 2, 4); le(out, 2, 2); le(out, 16, 2);
        for (char c : "data".toCharArray()) out.write(c);
        le(out, samples * 2, 4);
        for (int i = 0; i < samples; i++) le(out, (int) (8000 * Math.sin(2 * Math.PI * hertz * i / rate)), 2);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(value >> (8 * i));
    }
}
