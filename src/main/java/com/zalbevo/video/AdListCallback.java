/*
 * Handles the raw list reply for one InterstitialAd: a successful reply is saved to preferences
 * and downloading is started, and anything else becomes a failure reason for the ad's listener.
 */
package com.zalbevo.video;

//广告列表请求的结果
class AdListCallback {

    private final InterstitialAd ad;

    AdListCallback(InterstitialAd ad) {
        this.ad = ad;
    }

    void onResponse(String json) {
        AdListResponse response = AdListParser.parse(json);
        if (response.getCode() != 1) {
            onError(response.getMessage());
            return;
        }
        // Saved before downloading starts because DianViewService reads lists from preferences,
        // not from this reply.
        PrefsHelper.putString(ad.context, ad.placementId + "_interstitial_list", json);
        ad.trackId = response.trackId;
        // These two keys carry no placement id, so the latest successful reply of any placement
        // overwrites them.
        PrefsHelper.putString(ad.context, "interstitial_track_id", response.trackId);
        PrefsHelper.putString(ad.context, "interstitial_request_interval", String.valueOf(response.interval));
        //下载新列表的视频
        InterstitialAd.startDianViewService(ad.context);
    }

    void onError(String reason) {
        ad.handler.obtainMessage(InterstitialAdHandler.MSG_AD_FAILED, reason).sendToTarget();
    }
}
