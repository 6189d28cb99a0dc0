/*
 * Static checks run before the ad SDK can work: a platform level check that ignores its context,
 * and an INTERNET permission check that returns a readable reason.
 */
package com.zalbevo.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

class AdSdkUtil {

    //SDK 需要 Android 4.0 以上
    static boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    //缺少 SDK 需要的权限时返回原因，否则 null
    static String getUnsupportedReason(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            return "InterstitialAd needs permission " + Manifest.permission.INTERNET;
        }
        return null;
    }
}
