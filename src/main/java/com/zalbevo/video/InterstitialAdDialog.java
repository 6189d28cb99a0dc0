/*
 * Plays a list of AdItem videos full screen, one after another, using each item's landscape or
 * portrait path. It closes after the last video, on a play error, or when the close button is
 * pressed. show must set the list, orientation and listener before any playback, because play and
 * the error listener read them.
 */
package com.zalbevo.video;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.List;

/**
 * 全屏插屏广告，依次播放每条广告的视频
 */
class InterstitialAdDialog extends Dialog {

    private final InterstitialAd ad;
    private final VideoView videoView;
    private List<AdItem> list;
    private ScreenOrientationType orientation;
    private InterstitialAdListener listener;
    private int index;

    InterstitialAdDialog(Activity activity, InterstitialAd ad) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.ad = ad;
        FrameLayout layout = new FrameLayout(activity);
        videoView = new VideoView(activity);
        layout.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Added after the video view, so the FrameLayout draws the button above the video.
        layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(layout);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play(index + 1);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                listener.onAdFailed("Video play error: " + what);
                dismiss();
                // Returning true marks the error as handled, so the completion listener does not
                // also run.
                return true;
            }
        });
    }

    void show(List<AdItem> list, ScreenOrientationType orientation, InterstitialAdListener listener) {
        this.list = list;
        this.orientation = orientation;
        this.listener = listener;
        show();
        listener.onAdPresent();
        // With an empty list, play(0) dismisses at once, after onAdPresent has already been
        // reported.
        play(0);
    }

    //播放第 i 条，播完最后一条后关闭
    private void play(int i) {
        index = i;
        if (i >= list.size()) {
            dismiss();
            return;
        }
        AdItem item = list.get(i);
        // Any orientation other than LANDSCAPE, including null, plays the portrait file.
        String url = orientation == ScreenOrientationType.LANDSCAPE ? item.landscapeUrl : item.portraitUrl;
        // The download directory stored by DianViewService plus the relative path, for example
        // .../app_video/ + ad1_port.mp4; before any download the stored value is empty and only
        // the relative path remains.
        videoView.setVideoPath(PrefsHelper.getString(ad.context, "video_download") + url);
        videoView.start();
    }
}
