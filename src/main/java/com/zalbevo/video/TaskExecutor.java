/*
 * Shared background helpers: a cached thread pool for tasks, the list request that reports to an
 * AdListCallback on the calling thread, and a plain HTTP GET and stream copy used for both the
 * list and the video downloads.
 */
package com.zalbevo.video;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务与广告服务器请求
 */
public class TaskExecutor {

    //广告服务器地址，以 / 结尾
    public static String serverUrl;

    /**
     * Idle threads are reused, and new ones are created when all threads are busy.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    //请求广告列表，在后台线程调用
    static void requestAdList(Context context, String appId, String placementId, String trackId, AdListCallback callback) {
        try {
            // Each parameter is URL-encoded; for example, appId a1, placement p1 and an empty
            // trackId give serverUrl + list?appId=a1&placementId=p1&trackId=.
            String url = serverUrl + "list?appId=" + URLEncoder.encode(appId, "UTF-8")
                    + "&placementId=" + URLEncoder.encode(placementId, "UTF-8")
                    + "&trackId=" + URLEncoder.encode(trackId, "UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(open(url), out);
            callback.onResponse(out.toString("UTF-8"));
        } catch (IOException e) {
            // Network and HTTP status errors become onError with the exception text; any HTTP 200
            // reply goes to onResponse, which judges its code.
            callback.onError(e.toString());
        }
    }

    //GET，不是 200 时抛出 IOException
    static InputStream open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read wait at most 10 seconds before failing with an IOException.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
        }
        return conn.getInputStream();
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            // Both streams are closed even on failure, so callers pass them in and never close
            // them themselves.
            in.close();
            out.close();
        }
    }
}
