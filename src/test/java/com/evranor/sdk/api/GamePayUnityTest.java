/*
 * Robolectric tests of GamePayUnity with the test library class SdkMain, covering permission
 * requests, login, pay, exit, lifecycle forwarding and recovery from a wrong main class. Messages
 * sent to the game are read back as log lines under the Unity tag in the form Object.Method:
 * payload. Calls that reach SdkMain are read as lines under the SdkMain tag.
 */
package com.evranor.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evranor.sdk.lib.SdkMain;
import com.evranor.sdk.update.GameLibAssist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamePayUnityTest {

	private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private Activity activity;

	@Before
	public void setUp() {
		// Static state can outlive a test, so each test starts with no loaded lib, loading not
		// complete and SdkMain.paid false.
		GameLibAssist.sKlassMain = null;
		PublishGameApi.isLoadingComplete = false;
		SdkMain.paid = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Returns only the message texts of one tag, in logging order.
	 */
	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	private static void waitFor(int unityMessages) throws InterruptedException {
		// Waits at most 500 rounds of 10 ms, draining the main looper each round, until the given
		// count of game messages exists.
		for (int i = 0; i < 500 && logs("Unity").size() < unityMessages; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** initSDK, each permission granted as Android would, then the lib's login. */
	private void initAndGrant() throws InterruptedException {
		GamePayUnity.initSDK(activity, "app", "ch", "Game", "OnLogin");
		// Requests arrive one at a time: code 1 asks for PERMISSIONS[0], and each grant answered
		// with its own code leads to the next request.
		for (int code = 1; code <= 3; code++) {
			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			assertEquals(code, request.requestCode);
			assertEquals(PERMISSIONS[code - 1], request.requestedPermissions[0]);
			shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS[code - 1]);
			GamePayUnity.onRequestPermissionsResult(code, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		}
		waitFor(1);
		// The login payload for appId app and channel ch is guest_app_ch followed by |1.
		assertEquals(Arrays.asList("Game.OnLogin: guest_app_ch|1"), logs("Unity"));
	}

	@Test
	public void initSdkAsksPermissionsLoadsLibAndLogsIn() throws Exception {
		initAndGrant();
		// Once the lib is loaded, initSDK logs in again at once, with no permission round and no
		// waiting.
		GamePayUnity.initSDK(activity, "app", "ch", "Game", "OnLogin");
		assertEquals(2, logs("Unity").size());
	}

	@Test
	public void deniedPermissionShowsRefusalAndEmptyResultIsIgnored() {
		GamePayUnity.initSDK(activity, "app", "ch", "Game", "OnLogin");
		GamePayUnity.onRequestPermissionsResult(1, new String[]{PERMISSIONS[0]}, new int[0]);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		GamePayUnity.onRequestPermissionsResult(1, new String[]{PERMISSIONS[0]}, new int[]{PackageManager.PERMISSION_DENIED});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("拒绝"));
	}

	@Test
	public void payAnswersUnpaidUnlessSetPaid() throws Exception {
		initAndGrant();
		GamePayUnity.pay(activity, "{\"orderNo\":\"order\"}", "Game", "OnPay");
		SdkMain.paid = true;
		GamePayUnity.pay(activity, "{\"orderNo\":\"order\"}", "Game", "OnPay");
		// The pay payload is the orderNo from the JSON, followed by |2 while SdkMain.paid is false
		// and by |1 once it is true.
		assertEquals(Arrays.asList("Game.OnLogin: guest_app_ch|1", "Game.OnPay: order|2", "Game.OnPay: order|1"), logs("Unity"));
	}

	@Test
	public void exitSendsConfirmOrCancel() throws Exception {
		initAndGrant();
		GamePayUnity.exit(activity, "Game", "OnExit");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GamePayUnity.exit(activity, "Game", "OnExit");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Drains the main looper so every button result is delivered before the check; the
		// positive button gave 1 and the negative button gave 0.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Game.OnLogin: guest_app_ch|1", "Game.OnExit: 1", "Game.OnExit: 0"), logs("Unity"));
	}

	@Test
	public void lifecycleReachesLibOnceLoaded() throws Exception {
		GamePayUnity.onResume();
		GamePayUnity.onPause();
		GamePayUnity.onStop();
		GamePayUnity.onDestory();
		// Before the lib is loaded, lifecycle calls reach nothing.
		assertTrue(logs("SdkMain").isEmpty());
		initAndGrant();
		GamePayUnity.exitApp();
		GamePayUnity.onResume();
		GamePayUnity.onPause();
		GamePayUnity.onStop();
		GamePayUnity.onDestory();
		assertEquals(Arrays.asList("exitApp", "onResume", "onPause", "onStop", "onDestory"), logs("SdkMain"));
	}

	@Test
	public void brokenLibIsRecoveredAndInitRunsAgain() throws Exception {
		initAndGrant();
		// With a class other than SdkMain loaded, the test expects initSDK to reload the lib,
		// restoring SdkMain, and to log in again; the reload is asynchronous, hence waitFor(2).
		GameLibAssist.sKlassMain = Object.class;
		GamePayUnity.initSDK(activity, "app", "ch", "Game", "OnLogin");
		waitFor(2);
		assertEquals(SdkMain.class, GameLibAssist.sKlassMain);
		assertEquals(2, logs("Unity").size());
	}
}
