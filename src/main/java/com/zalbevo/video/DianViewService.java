/*
 * Finds saved lists by scanning every preference key that ends in _interstitial_list, so the list
 * of each placement is included. It shares its target directory with InterstitialAdDialog through
 * the video_download key, stored with a trailing separator, which the dialog puts in front of each
 * video path.
 */
package com.zalbevo.video;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 每次启动在后台下载所有已保存广告列表中未下载的视频，然后停止
 */
public class DianViewService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // onStartCommand runs on the main thread, so the network work is moved to its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadAll();
                // stopSelf with this start id stops the service only if no newer start has
                // arrived.
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void downloadAll() {
        String base = getDir("video", MODE_PRIVATE).getPath() + File.separator;
        PrefsHelper.putString(this, "video_download", base);
        for (Map.Entry<String, ?> entry : PrefsHelper.getPrefs(this).getAll().entrySet()) {
            if (entry.getKey().endsWith("_interstitial_list")) {
                AdListResponse list = AdListParser.parse((String) entry.getValue());
                if (list.getCode() == 1) {
                    for (AdItem item : list.getItems()) {
                        download(base, item.landscapeUrl);
                        download(base, item.portraitUrl);
                    }
                }
            }
        }
    }

    //先写入 .tmp，下载完整后再改名
    private void download(String base, String url) {
        File file = new File(base + url);
        if (file.exists()) {
            return;
        }
        File tmp = new File(file.getPath() + ".tmp");
        try {
            file.getParentFile().mkdirs();
            // The relative path is the same on the server and on disk; copy closes both streams,
            // so the rename only happens after a finished write.
            TaskExecutor.copy(TaskExecutor.open(TaskExecutor.serverUrl + url), new FileOutputStream(tmp));
            tmp.renameTo(file);
        } catch (IOException e) {
            // A failed fetch leaves neither the file nor its .tmp behind, so the next run tries it
            // again.
            tmp.delete();
            AdLog.error("video download failed: " + url + ", " + e);
        }
    }
}
