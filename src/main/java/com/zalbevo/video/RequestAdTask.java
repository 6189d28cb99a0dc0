/*
 * The time is stamped per placement before fetching, so it records the attempt whether or not the
 * fetch succeeds.
 */
package com.zalbevo.video;

//记录请求时间并请求广告列表
class RequestAdTask implements Runnable {

    private final InterstitialAd ad;

    RequestAdTask(InterstitialAd ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        ad.lastRequestTime = System.currentTimeMillis();
        PrefsHelper.putString(ad.context, ad.placementId + "_interstitial_request_time", String.valueOf(ad.lastRequestTime));
        ad.fetchAdList();
    }
}
