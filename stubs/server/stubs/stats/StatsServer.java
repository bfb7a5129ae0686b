// Stand-in for the statistics server: the report SDK's upload endpoint (com.qihoo.quickvideo.report,
// form p=sdk&content=<url-encoded JSON package>, POSTed to common.Config.primaryServerUrl / serverUrl).
// It accepts packages whose header app key "k" is listed in stubs/data/stats/apps.txt, records what
// arrives, and can be told to answer 503 to simulate an outage. (StatUploader's feedback goes to the
// video API host: stubs.video.VideoServer takes it.)
package stubs.stats;

import stubs.Forms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StatsServer {
    public static final String UPLOAD_PATH = "/sdk/upload";

    private final HttpServer server;
    private final Set<String> appKeys = new HashSet<>();
    private final List<JSONObject> packages = new ArrayList<>();
    private volatile boolean down;

    private StatsServer() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/data/stats/apps.txt"), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                appKeys.add(line.trim());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(UPLOAD_PATH, this::upload);
        server.start();
    }

    public static StatsServer start() throws IOException {
        return new StatsServer();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String uploadUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + UPLOAD_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** While down, every request is answered 503 and nothing is recorded. */
    public void setDown(boolean down) {
        this.down = down;
    }

    /** The packages accepted so far, in arrival order. */
    public synchronized List<JSONObject> packages() {
        return new ArrayList<>(packages);
    }

    private void upload(HttpExchange ex) throws IOException {
        if (refused(ex)) {
            return;
        }
        Map<String, String> form = Forms.parse(new String(Forms.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        int code;
        try {
            JSONObject pkg = new JSONObject(form.get("content"));
            JSONObject header = pkg.optJSONObject("header");
            if (!"sdk".equals(form.get("p")) || header == null) {
                code = 400;
            } else if (!appKeys.contains(header.optString("k"))) {
                code = 403;
            } else {
                synchronized (this) {
                    packages.add(pkg);
                }
                code = 200;
            }
        } catch (Exception e) {
            code = 400;
        }
        reply(ex, code, "");
    }

    private boolean refused(HttpExchange ex) throws IOException {
        if (down || !"POST".equals(ex.getRequestMethod())) {
            reply(ex, down ? 503 : 405, "");
            return true;
        }
        return false;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }
}
