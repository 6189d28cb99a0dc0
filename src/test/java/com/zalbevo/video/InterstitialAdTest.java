/*
 * Robolectric tests of the interstitial ad flow against a local AdServer that serves files from a
 * temporary folder. Each test starts with INTERNET granted, one registered ad whose two video
 * files hold two bytes each, and TaskExecutor.serverUrl pointing at the server. The shared
 * listener records each callback as a string in calls, so tests compare the exact callback
 * sequence. loadedAd drives the full path: loadAd, wait until the list is saved for placement p1,
 * then run the download service until it stops.
 */
package com.zalbevo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.zalbevo.server.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    /**
     * The reason expected from loadAd when the ad was built with an empty appId or without
     * INTERNET permission.
     */
    private static final String INIT_ERROR = "failed: InterstitialAd init error,See More logs while new InterstitialAd";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Application app;
    private AdServer server;
    /**
     * Holds present for onAdPresent, and failed: plus the reason for onAdFailed, in call order.
     */
    private final List<String> calls = new ArrayList<String>();
    private final InterstitialAdListener listener = new InterstitialAdListener() {
        @Override
        public void onAdPresent() {
            calls.add("present");
        }

        @Override
        public void onAdFailed(String reason) {
            calls.add("failed: " + reason);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Files.write(new File(folder.getRoot(), "ad1_land.mp4").toPath(), new byte[]{1, 2});
        Files.write(new File(folder.getRoot(), "ad1_port.mp4").toPath(), new byte[]{3, 4});
        server = new AdServer(folder.getRoot(), 60);
        server.ads.add(item("ad1_land.mp4", "ad1_port.mp4"));
        TaskExecutor.serverUrl = server.getUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static AdItem item(String landscapeUrl, String portraitUrl) {
        AdItem item = new AdItem();
        item.landscapeUrl = landscapeUrl;
        item.portraitUrl = portraitUrl;
        return item;
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls at most 500 rounds of 10 ms, draining the main looper each round, because failures
        // reach the listener through a handler on that looper.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private InterstitialAd newAd(String appId) {
        InterstitialAd ad = new InterstitialAd(app, appId, "p1");
        ad.setAdListener(listener);
        return ad;
    }

    private Callable<Boolean> listStored() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks the key that AdListCallback writes: placement id p1 plus
                // _interstitial_list.
                return !PrefsHelper.getString(app, "p1_interstitial_list").isEmpty();
            }
        };
    }

    /** Runs the last service start that was recorded, as Android would, until it stops itself. */
    private void runDianViewService() throws Exception {
        Intent intent = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            intent = next;
        }
        // startId 1 matches the later stopSelf call, so the service reports itself stopped only
        // after its download thread ends.
        final DianViewService service = Robolectric.buildService(DianViewService.class, intent).create().startCommand(0, 1).get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
    }

    private InterstitialAd loadedAd() throws Exception {
        InterstitialAd ad = newAd("a1");
        ad.loadAd();
        waitFor(listStored());
        runDianViewService();
        return ad;
    }

    @Test
    public void initNeedsAppIdAndInternet() {
        newAd("").loadAd();
        // Denied only after the first ad, so the second call fails on the permission check alone.
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        newAd("a1").loadAd();
        assertEquals(Arrays.asList(INIT_ERROR, INIT_ERROR), calls);
    }

    @Test
    public void loadAdFetchesListAndDownloadsVideos() throws Exception {
        InterstitialAd ad = loadedAd();
        assertTrue(ad.isAdReady());
        // The track id and interval come from the local server's reply.
        assertEquals("track1", PrefsHelper.getString(app, "interstitial_track_id"));
        assertEquals("60", PrefsHelper.getString(app, "interstitial_request_interval"));
        ad.loadAd();
        // The successful load before this added nothing to calls, so this failure is the only
        // entry.
        assertEquals(Arrays.asList("failed: Request too frequently"), calls);
    }

    @Test
    public void serverErrorReachesListener() throws Exception {
        // With no ads registered, the only callback expected is a failure with reason No Ads,
        // delivered through the main looper.
        server.ads.clear();
        newAd("a1").loadAd();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !calls.isEmpty();
            }
        });
        assertEquals(Arrays.asList("failed: No Ads"), calls);
    }

    @Test
    public void missingVideoIsNotKeptHalfDone() throws Exception {
        // This ad's files are absent from the folder, so their downloads are expected to fail; the
        // other ad's files must still arrive, and the failed ones must leave no .tmp.
        server.ads.add(item("gone_land.mp4", "gone_port.mp4"));
        loadedAd();
        String base = PrefsHelper.getString(app, "video_download");
        assertTrue(new File(base + "ad1_port.mp4").isFile());
        assertFalse(new File(base + "gone_port.mp4").exists());
        assertFalse(new File(base + "gone_port.mp4.tmp").exists());
    }

    @Test
    public void isAdReadyRequestsOnlyAfterInterval() throws Exception {
        InterstitialAd ad = newAd("a1");
        PrefsHelper.putString(app, "interstitial_request_interval", "60");
        // The last request is stamped now with a 60 s interval: isAdReady answers false and, as
        // the check after 300 ms shows, starts no request.
        PrefsHelper.putString(app, "p1_interstitial_request_time", String.valueOf(System.currentTimeMillis()));
        assertFalse(ad.isAdReady());
        Thread.sleep(300);
        assertFalse(listStored().call());
        // 61000 ms ago is past 60 s, so isAdReady, still false without a list, now starts a
        // request that stores one.
        PrefsHelper.putString(app, "p1_interstitial_request_time", String.valueOf(System.currentTimeMillis() - 61000));
        assertFalse(ad.isAdReady());
        waitFor(listStored());
        assertTrue(listStored().call());
    }

    @Test
    public void showAdPlaysVideoForOrientation() throws Exception {
        InterstitialAd ad = loadedAd();
        // The test expects this activity to get the portrait video, ad1_port.mp4.
        ad.showAd(Robolectric.buildActivity(Activity.class).setup().get());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // The content view's first child is the dialog's FrameLayout, whose first child is the
        // VideoView added before the close button.
        VideoView video = (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(PrefsHelper.getString(app, "video_download") + "ad1_port.mp4", shadowOf(video).getVideoPath());
        assertEquals(Arrays.asList("present"), calls);
        // Completing the only item makes play(1) reach the end of the list and dismiss the dialog.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showAdWithoutGoodListFails() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAd ad = newAd("a1");
        ad.showAd(activity);
        // The second call finds a list that is not JSON, so the parser's Bad ad list message comes
        // through.
        PrefsHelper.putString(app, "p1_interstitial_list", "not json");
        ad.showAd(activity);
        assertEquals("failed: No Ads", calls.get(0));
        assertTrue(calls.get(1).startsWith("failed: Bad ad list"));
    }

    @Test
    public void setAdListenerIgnoresNull() {
        InterstitialAd ad = newAd("");
        // Null is ignored, so the listener set by newAd still receives the init error.
        ad.setAdListener(null);
        ad.loadAd();
        assertEquals(Arrays.asList(INIT_ERROR), calls);
    }
}
