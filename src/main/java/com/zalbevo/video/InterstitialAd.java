/*
 * Controls interstitial video ads, keeping its state in preferences through PrefsHelper: the ad
 * list is stored as JSON under the placement id. A placement counts as playable only when a
 * downloaded video exists for one of its items in the current orientation. The constructor
 * validates its arguments and device support, and loadAd throttles requests to one per 30 seconds
 * and schedules list-refresh or request tasks on TaskExecutor. isAdReady checks the local videos
 * and triggers a request once the stored interval has passed, while showAd collects up to four
 * playable items for InterstitialAdDialog. The constructor on success, loadAd and showAd also
 * start DianViewService.
 */
package com.zalbevo.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAd {

    public static boolean debug = false;
    //自定义Handler
    Handler handler = new InterstitialAdHandler(this);

    /**
     * Stay null when the constructor rejects its arguments or the device.
     */
    Context context;
    String appId, placementId;
    /**
     * isEnabled marks a supported device, and isReady also requires that no unsupported reason was
     * reported; isAdReady, loadAd and showAd each require both.
     */
    private boolean isEnabled;
    private boolean isReady;
    /**
     * Remains the default listener until setAdListener supplies a non-null one, so failure
     * callbacks always have a target.
     */
    InterstitialAdListener adListener = new DefaultAdListener(this);
    private InterstitialAdDialog adDialog;
    //上一次的请求时间
    long lastRequestTime;
    /**
     * Read from preferences at construction; an empty value makes loadAd refresh the list first
     * instead of requesting an ad.
     */
    String trackId;

    /**
     * 实例化插屏广告
     *
     * @param context     应用上下文
     * @param appId       应用id
     * @param placementId 广告位id
     */
    public InterstitialAd(Context context, String appId, String placementId) {
        if (context != null &&
                !TextUtils.isEmpty(appId) &&
                !TextUtils.isEmpty(placementId)) {
            // An unsupported device leaves both flags false with no log here; a supported device
            // that still reports a reason is enabled but not ready, and the reason is logged.
            if (AdSdkUtil.isSupported(context)) {
                isEnabled = true;
                String reason = AdSdkUtil.getUnsupportedReason(context);
                if (reason != null) {
                    //明确提示设备兼容性问题
                    AdLog.error(reason);
                } else {
                    isReady = true;
                    this.context = context;
                    this.appId = appId;
                    this.placementId = placementId;
                    this.trackId = PrefsHelper.getString(this.context, "interstitial_track_id", "");
                    startDianViewService(context);
                }
            }
        } else {
            AdLog.error(String.format("IntersitialAd Contructor parameters error,"
                            + "context=%s,appId=%s,placementId=%s",
                    context, appId, placementId));
        }
    }

    static void startDianViewService(Context context) {
        Intent service = new Intent(context, DianViewService.class);
        context.startService(service);
    }

    //刷新广告列表的任务
    private void refreshAdList(boolean isUseCachedIfAny) {
        // loadAd passes true for isUseCachedIfAny, and the flag is handed to RefreshAdListTask
        // unchanged.
        TaskExecutor.execute(new RefreshAdListTask(this,isUseCachedIfAny));
    }

    /**
     * Any orientation other than landscape, including undefined, is treated as portrait.
     */
    private static ScreenOrientationType getScreenOrientation(Context context) {
        int ori = context.getResources().getConfiguration().orientation;
        return ori == Configuration.ORIENTATION_LANDSCAPE
                ? ScreenOrientationType.LANDSCAPE : ScreenOrientationType.PORTRAIT;
    }

    final void requestAd() {
        TaskExecutor.execute(new RequestAdTask(this));
    }

    final void fetchAdList() {
        TaskExecutor.requestAdList(context, appId, placementId, trackId, new AdListCallback(this));
    }

    /**
     * 查询插屏广告是否有广告可以弹出
     * <p/>
     * 如果已有下载好的广告视频，则可以弹出广告
     * <p/>
     * 否则超过请求间隔时，会重新请求广告
     *
     * @return boolean
     */
    public boolean isAdReady() {
        if (isReady && isEnabled) {
            // Each call counts itself in interstitial_can_show_count, even when it then returns
            // false; a stored non-numeric value throws NumberFormatException.
            int count = Integer.parseInt(PrefsHelper.getString(context, "interstitial_can_show_count", "0"));
            PrefsHelper.putString(context, "interstitial_can_show_count", String.valueOf(count + 1));

            String adListJson = PrefsHelper.getString(context, this.placementId + "_interstitial_list", "");

            AdListResponse obj = AdListParser.parse(adListJson);
            // Only code 1 marks a usable list; any other code falls through to the interval check.
            if (obj.getCode() == 1) {
                List<AdItem> itemList = obj.getItems();
                if (itemList != null && !itemList.isEmpty()) {
                    ScreenOrientationType ori = getScreenOrientation(context);
                    String base = PrefsHelper.getString(context, "video_download");
                    for (AdItem item : itemList) {
                        String url = ori == ScreenOrientationType.LANDSCAPE
                                ? item.landscapeUrl : item.portraitUrl;
                        // The path is the stored video_download prefix joined directly to the
                        // item's URL for the current orientation, so the prefix must carry any
                        // separator.
                        if (PrefsHelper.hasVideoFile(base + url)) {
                            return true;
                        }
                    }
                }
            }
            //没招到可用广告的其他情况

            //加了一个广告列表下载间隔的控制
            int interval = Integer.parseInt(PrefsHelper.getString(context, "interstitial_request_interval", "0")) * 1000;
            // The interval is stored in seconds and scaled to milliseconds: with interval 60 and a
            // last request at time T, a new request goes out only after T+60000. With no stored
            // request time, the value 0 makes the check pass.
            long reqTime = Long.parseLong(PrefsHelper.getString(context, placementId + "_interstitial_request_time", "0"));
            if ((System.currentTimeMillis() - reqTime) > interval) {
                //超过请求间隔
                requestAd();
            }
        } else {
            AdLog.error("InterstitialAd init error,See More logs while new InterstitialAd");
        }
        // Returns false whenever no local video matched, even if a request was just started, so
        // the caller has to ask again later.
        return false;
    }

    public void loadAd() {
        if (isReady && isEnabled) {
            // Within 30 seconds of lastRequestTime the listener gets a failure; a call 10000 ms
            // after the last request fails, one at 31000 ms goes ahead.
            if (System.currentTimeMillis() - lastRequestTime < (30 * 1000)) {
                adListener.onAdFailed("Request too frequently");
                return;
            }
            if (TextUtils.isEmpty(trackId)) {
                refreshAdList(true);
            } else {
                requestAd();
            }
            startDianViewService(context);
        } else {
            adListener.onAdFailed("InterstitialAd init error,See More logs while new InterstitialAd");
        }
    }

    /**
     * 设置插屏广告的回调
     *
     * @param listener
     */
    public void setAdListener(InterstitialAdListener listener) {
        if (listener != null) {
            this.adListener = listener;
        }
    }

    /**
     * 显示插屏广告
     *
     * @param activity
     */
    public void showAd(Activity activity) {
        if (isReady && isEnabled) {
            String adListJson = PrefsHelper.getString(activity, this.placementId + "_interstitial_list", "");
            if (TextUtils.isEmpty(adListJson)) {
                adListener.onAdFailed("No Ads");
                return;
            }
            // A dialog that is already visible is reported as presented instead of a second one
            // being built.
            if ((adDialog != null) && adDialog.isShowing()) {
                adListener.onAdPresent();
                return;
            }
            AdListResponse obj = AdListParser.parse(adListJson);
            if (obj.getCode() == 1) {
                List<AdItem> itemList = obj.getItems();
                if (itemList != null && !itemList.isEmpty()) {
                    ScreenOrientationType ori = getScreenOrientation(context);
                    List<AdItem> adList = new ArrayList<AdItem>();
                    String base = PrefsHelper.getString(activity, "video_download");
                    for (AdItem item : itemList) {
                        String url = ori == ScreenOrientationType.LANDSCAPE
                                ? item.landscapeUrl : item.portraitUrl;
                        if (PrefsHelper.hasVideoFile(base + url)) {
                            //最多取4条可用广告
                            if (adList.size() > 3) {
                                break;
                            }
                            adList.add(item);
                        }
                    }
                    if (!adList.isEmpty()) {
                        // Both branches build a new dialog and pass the listener; with one item,
                        // it is copied into its own list first.
                        if (adList.size() > 1) {
                            adDialog = new InterstitialAdDialog(activity, this);
                            adDialog.show(adList, ori, adListener);
                        } else {
                            adDialog = new InterstitialAdDialog(activity, this);
                            List<AdItem> singleList = new ArrayList<AdItem>();
                            AdItem firstItem = adList.get(0);
                            if (firstItem != null) {
                                singleList.add(firstItem);
                            }
                            adDialog.show(singleList, ori, adListener);
                        }
                    } else {
                        //没招到可用广告
                        adListener.onAdFailed("No Ads");
                    }
                } else {
                    //没招到可用广告的其他情况
                    adListener.onAdFailed("No Ads");
                }
            } else {
                //没招到可用广告的其他情况
                adListener.onAdFailed(obj.getMessage());
            }
            // Reached after every outcome except the early returns for an empty list or a dialog
            // already showing.
            startDianViewService(activity);
        } else {
            adListener.onAdFailed("InterstitialAd init error,See More logs while new InterstitialAd");
        }
    }
}
