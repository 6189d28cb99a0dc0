/*
 * Logs SDK errors at error level under the single InterstitialAd tag.
 */
package com.zalbevo.video;

import android.util.Log;

class AdLog {

    static final String TAG = "InterstitialAd";

    static void error(String msg) {
        Log.e(TAG, msg);
    }
}
