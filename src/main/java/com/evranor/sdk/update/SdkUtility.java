package com.evranor.sdk.update;

import android.util.Log;

/**
 * @说明 SDK 日志工具
 */
public class SdkUtility {

	/**
	 * @param show 是否输出
	 */
	public static void logVerbose(String tag, String msg, boolean show) {
		if (show) {
			Log.v(tag, msg);
		}
	}

	public static void logWarn(String tag, String msg) {
		Log.w(tag, msg);
	}
}
