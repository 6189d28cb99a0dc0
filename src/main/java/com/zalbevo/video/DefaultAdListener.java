/*
 * Fallback listener that logs each callback at info level under the AdLog tag, together with the
 * ad's placement id.
 */
package com.zalbevo.video;

import android.util.Log;

/**
 * 未设置回调时使用，只输出日志
 */
class DefaultAdListener implements InterstitialAdListener {

    private final InterstitialAd ad;

    DefaultAdListener(InterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public void onAdPresent() {
        Log.i(AdLog.TAG, "onAdPresent, placementId=" + ad.placementId);
    }

    @Override
    public void onAdFailed(String reason) {
        Log.i(AdLog.TAG, "onAdFailed: " + reason + ", placementId=" + ad.placementId);
    }
}
