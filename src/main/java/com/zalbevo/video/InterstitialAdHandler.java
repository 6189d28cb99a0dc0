/*
 * Bound to the main looper, so failures reach the ad listener on the UI thread whatever thread
 * posted them; messages with any other what are ignored.
 */
package com.zalbevo.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 在主线程把后台任务的结果交给 ad.adListener
 */
class InterstitialAdHandler extends Handler {

    //广告列表请求失败，obj 为原因
    static final int MSG_AD_FAILED = 1;

    private final InterstitialAd ad;

    InterstitialAdHandler(InterstitialAd ad) {
        super(Looper.getMainLooper());
        this.ad = ad;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_AD_FAILED) {
            ad.adListener.onAdFailed((String) msg.obj);
        }
    }
}
