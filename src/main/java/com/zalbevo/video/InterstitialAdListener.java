package com.zalbevo.video;

/**
 * 插屏广告回调
 */
public interface InterstitialAdListener {

    //广告已展示
    void onAdPresent();

    //广告失败及原因
    void onAdFailed(String reason);
}
