package com.zalbevo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalbevo.video.AdItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad server, on 127.0.0.1 at a free port: "list" answers with the ads its caller
 * gave it, and any other path serves that file from the caller's folder.
 */
public class AdServer {

    public final List<AdItem> ads = new ArrayList<AdItem>();
    private final File folder;
    private final int interval;
    private final HttpServer server;
    private int answers;

    /**
     * @param folder   the ads' video files, under their urls
     * @param interval the request interval sent with each list, in seconds
     */
    public AdServer(File folder, int interval) throws IOException {
        this.folder = folder;
        this.interval = interval;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** The base url, for TaskExecutor.serverUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        File file = new File(folder, path);
        int status = 200;
        byte[] body;
        if (path.equals("list")) {
            body = list().getBytes("UTF-8");
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        } else {
            status = 404;
            body = "not found".getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private synchronized String list() throws IOException {
        try {
            JSONObject answer = new JSONObject();
            if (ads.isEmpty()) {
                return answer.put("code", 0).put("message", "No Ads").toString();
            }
            JSONArray items = new JSONArray();
            for (AdItem ad : ads) {
                items.put(new JSONObject().put("landscapeUrl", ad.landscapeUrl).put("portraitUrl", ad.portraitUrl));
            }
            return answer.put("code", 1).put("message", "ok").put("trackId", "track" + (++answers))
                    .put("interval", interval).put("items", items).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
