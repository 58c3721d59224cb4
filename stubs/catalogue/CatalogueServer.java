/*
 * Stand-in for the video-catalogue server that DefaultMovieClassList's URLs name, which cannot be
 * had here. A JDK HTTP server on the loopback address; the tests and the start command point the
 * JVM's proxy setting (http.proxyHost/http.proxyPort) at it, so the player's URLs stay as written.
 * It answers the category paths with the items of stubs/catalogue.json whose channel is the path's
 * and whose types hold the request's `type` (all of the channel without one), and any .m3u8 path
 * with a tiny HLS playlist.
 */
package catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogueServer {
    public static final File DATA_FILE = new File("stubs/catalogue.json");
    private static final Pattern CHANNEL = Pattern.compile("/(tvplay|movie|tvshow|comic|shaoer)2level/");
    private static final String[] VIDEO_FIELDS = {"id", "title", "imgv_url", "intro", "sites"};
    private static final String PLAYLIST = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n"
            + "#EXTINF:10.0,\nsegment0.ts\n#EXT-X-ENDLIST\n";

    private final JSONArray items;
    private final HttpServer server;

    public CatalogueServer(File dataFile) throws IOException, JSONException {
        items = new JSONArray(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        Matcher channel = CHANNEL.matcher(path);
        try {
            if (path.endsWith(".m3u8")) {
                send(exchange, 200, "application/vnd.apple.mpegurl", PLAYLIST);
            } else if (channel.find()) {
                String type = queryParameter(uri.getRawQuery(), "type");
                JSONArray videos = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if (item.getString("channel").equals(channel.group(1))
                            && (type == null || item.getJSONArray("types").toString().contains("\"" + type + "\""))) {
                        videos.put(new JSONObject(item, VIDEO_FIELDS));
                    }
                }
                JSONObject videoshow = new JSONObject().put("videos", videos);
                send(exchange, 200, "application/json; charset=utf-8", new JSONObject().put("videoshow", videoshow).toString());
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.getMessage());
        }
    }

    private static String queryParameter(String rawQuery, String name) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
