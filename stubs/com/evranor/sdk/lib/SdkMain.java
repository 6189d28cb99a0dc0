/*
 * initSDK and pay call their callbacks before returning, pay's outcome following the static paid
 * flag; exit waits on a dialog's buttons; the lifecycle methods and exitApp only log.
 */
package com.evranor.sdk.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.evranor.sdk.api.LoginResult;
import com.evranor.sdk.api.PayResult;
import com.evranor.sdk.api.PublishGameApi;

import org.json.JSONObject;

/**
 * Stand-in for the main class of the maker's SDK lib apk (sign-in and billing service), which
 * GameLibAssist loads and PublishGameApi calls by reflection. Guests sign in; pay answers unpaid.
 */
public class SdkMain {

	private static final String TAG = "SdkMain";
	/** 只由测试自己设置为已支付 */
	public static boolean paid = false;

	public static void initSDK(Activity activity, String appCode, String loginNo, PublishGameApi.ILoginCallback callback) {
		// 游客登录
		callback.onResult(LoginResult.SUCCESS, "guest_" + appCode + "_" + loginNo, null);
	}

	/**
	 * @param payInfo JSON，订单号为 orderNo
	 */
	public static void pay(Context context, String payInfo, PublishGameApi.IPayCallback callback) throws Exception {
		String orderNo = new JSONObject(payInfo).optString("orderNo");
		callback.onResult(paid ? PayResult.SUCCESS : PayResult.FAILED, orderNo, null);
	}

	public static void exit(Context context, final PublishGameApi.IExitCallback callback) {
		new AlertDialog.Builder(context).setMessage("确定退出游戏?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				}).show();
	}

	public static void exitApp() {
		Log.i(TAG, "exitApp");
	}

	public static void onResume() {
		Log.i(TAG, "onResume");
	}

	public static void onPause() {
		Log.i(TAG, "onPause");
	}

	public static void onStop() {
		Log.i(TAG, "onStop");
	}

	public static void onDestory() {
		Log.i(TAG, "onDestory");
	}
}
