/*
 * Decides whether to refresh one placement's list; the request itself runs synchronously on this
 * task's thread through RequestAdTask.run, not as a new task.
 */
package com.zalbevo.video;

import android.text.TextUtils;

//已有广告列表且 isUseCachedIfAny 时不再请求
class RefreshAdListTask implements Runnable {

    private final InterstitialAd ad;
    private final boolean isUseCachedIfAny;

    RefreshAdListTask(InterstitialAd ad, boolean isUseCachedIfAny) {
        this.ad = ad;
        this.isUseCachedIfAny = isUseCachedIfAny;
    }

    @Override
    public void run() {
        if (isUseCachedIfAny && !TextUtils.isEmpty(PrefsHelper.getString(ad.context, ad.placementId + "_interstitial_list"))) {
            return;
        }
        new RequestAdTask(ad).run();
    }
}
