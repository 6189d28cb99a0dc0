/*
 * Runs the whole game-side flow under Robolectric and only prints results, asserting nothing. It
 * starts an Activity, calls initSDK and answers each permission request in turn, then pays, exits
 * and confirms the dialog, and forwards the lifecycle calls. The ad part points TaskExecutor at a
 * local AdServer that serves two one-byte files, loads an ad, runs the download service from the
 * intent it recorded, polls isAdReady and shows the ad. Log output goes to standard output through
 * ShadowLog.stream.
 */
package com.bq.yl.bqfairyland;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evranor.sdk.api.GamePayUnity;
import com.zalbevo.server.AdServer;
import com.zalbevo.video.AdItem;
import com.zalbevo.video.DianViewService;
import com.zalbevo.video.InterstitialAd;
import com.zalbevo.video.InterstitialAdListener;
import com.zalbevo.video.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/**
 * Does Unity's part: starts an Activity and calls GamePayUnity and InterstitialAd as the game
 * would, printing what reaches Unity and the ad listener. Run: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Sleeps in 10 ms steps and drains the main looper after each step, so messages posted by
     * background threads get handled; for example, 500 gives 50 steps.
     */
    private static void idle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        GamePayUnity.initSDK(activity, "app", "ch", "GameRoot", "OnLogin");
        for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            // Read before granting because each answer leads to the next permission request, so
            // the last request carries the code to answer.
            int code = shadowOf(activity).getLastRequestedPermission().requestCode;
            shadowOf(activity.getApplication()).grantPermissions(permission);
            GamePayUnity.onRequestPermissionsResult(code, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        idle(500);
        GamePayUnity.pay(activity, "{\"orderNo\":\"A100\"}", "GameRoot", "OnPay");
        GamePayUnity.exit(activity, "GameRoot", "OnExit");
        // Confirms the exit dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GamePayUnity.onResume();
        GamePayUnity.onPause();
        GamePayUnity.onStop();
        GamePayUnity.onDestory();

        // 广告：替身广告服务器与一条示例广告
        File folder = Files.createTempDirectory("ads").toFile();
        Files.write(new File(folder, "sample_land.mp4").toPath(), new byte[]{1});
        Files.write(new File(folder, "sample_port.mp4").toPath(), new byte[]{2});
        AdServer server = new AdServer(folder, 60);
        AdItem item = new AdItem();
        item.landscapeUrl = "sample_land.mp4";
        item.portraitUrl = "sample_port.mp4";
        server.ads.add(item);
        // Both the list request and the video downloads go to this address.
        TaskExecutor.serverUrl = server.getUrl();
        // The ad SDK reports an init error without INTERNET permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);

        InterstitialAd ad = new InterstitialAd(activity.getApplication(), "app", "home");
        ad.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdPresent() {
                System.out.println("ad listener: onAdPresent");
            }

            @Override
            public void onAdFailed(String reason) {
                System.out.println("ad listener: onAdFailed " + reason);
            }
        });
        ad.loadAd();
        idle(500);
        Intent intent = null;
        // Drains every recorded service start and keeps the last intent.
        for (Intent next; (next = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            intent = next;
        }
        // startCommand only starts the download thread, so the loop below polls until the ad is
        // ready.
        Robolectric.buildService(DianViewService.class, intent).create().startCommand(0, 1);
        // Polls for at most 50 rounds of 100 ms.
        for (int i = 0; i < 50 && !ad.isAdReady(); i++) {
            idle(100);
        }
        System.out.println("isAdReady: " + ad.isAdReady());
        ad.showAd(activity);
        server.stop();
    }
}
