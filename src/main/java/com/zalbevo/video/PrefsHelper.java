/*
 * Every helper here reads and writes one private preferences file named zalbevo_video; string
 * reads default to an empty string, so callers test with isEmpty rather than null.
 */
package com.zalbevo.video;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

class PrefsHelper {

    static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("zalbevo_video", Context.MODE_PRIVATE);
    }

    static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes them to disk later.
        getPrefs(context).edit().putString(key, value).apply();
    }

    //视频文件是否已下载
    static boolean hasVideoFile(String path) {
        return new File(path).isFile();
    }
}
