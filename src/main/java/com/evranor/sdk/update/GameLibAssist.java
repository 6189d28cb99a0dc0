/*
 * Keeps an SDK library apk at one fixed path in the app's private sdk_lib directory and loads its
 * main class on a new thread through a DexClassLoader. setDefaultLib copies the bundled asset
 * there only when no file exists, while recoverySdkLib always overwrites the file with the asset
 * before loading. The loaded class is published in the static sKlassMain, which is null after a
 * failed load. Every load attempt, successful or not, ends by posting message 0x1 with the context
 * to the caller's handler, so receivers must check sKlassMain.
 */
package com.evranor.sdk.update;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import dalvik.system.DexClassLoader;

/**
 * @说明 SDK lib apk 的放置与加载 (Apk Load)
 */
public class GameLibAssist {

	private static final String TAG = "GameSDK";
	/** assets 中的默认 lib 文件名 */
	private static final String LIB_NAME = "sdk_lib.apk";
	/** lib 的主类 */
	private static final String MAIN_CLASS = "com.evranor.sdk.lib.SdkMain";

	/** 加载成功后的 lib 主类，失败为 null */
	public static Class<?> sKlassMain;

	/**
	 * 默认 lib 不在应用目录时，从 assets 放入
	 */
	public static void setDefaultLib(Activity activity) {
		if (!getLibFile(activity).exists()) {
			copyDefaultLib(activity);
		}
	}

	/**
	 * 在新线程加载 lib，完成后发送 0x1，携带 activity
	 */
	public static void loadingThread(Handler handler, Activity activity) {
		startLoading(handler, activity);
	}

	/**
	 * 放回默认 lib 并重新加载，完成后发送 0x1，携带 context
	 */
	public static void recoverySdkLib(Handler handler, Context context) {
		copyDefaultLib(context);
		startLoading(handler, context);
	}

	private static void startLoading(final Handler handler, final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Optimized dex goes to the private sdk_dex directory, the app's class loader
					// is the parent, and no native library path is given.
					DexClassLoader loader = new DexClassLoader(getLibFile(context).getPath(),
							context.getDir("sdk_dex", Context.MODE_PRIVATE).getPath(), null, context.getClassLoader());
					sKlassMain = loader.loadClass(MAIN_CLASS);
				} catch (Exception e) {
					// Cleared so that a failed reload does not leave an earlier class in place.
					sKlassMain = null;
					SdkUtility.logWarn(TAG, "Apk Load Failed: " + e);
				}
				handler.sendMessage(handler.obtainMessage(0x1, context));
			}
		}).start();
	}

	private static File getLibFile(Context context) {
		return new File(context.getDir("sdk_lib", Context.MODE_PRIVATE), LIB_NAME);
	}

	private static void copyDefaultLib(Context context) {
		try {
			// The asset is opened before the output file is created, so a missing asset leaves any
			// existing lib untouched.
			InputStream in = context.getAssets().open(LIB_NAME);
			OutputStream out = new FileOutputStream(getLibFile(context));
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			SdkUtility.logWarn(TAG, "no default lib in assets: " + e);
		}
	}
}
