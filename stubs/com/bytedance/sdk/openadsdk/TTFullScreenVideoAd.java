/*
 * Stand-in for the ByteDance ad SDK (com.bytedance.sdk.openadsdk), which is not served here: it
 * serves ads with no network, and only the members that AdsToutiaoImpl calls.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/**
 * Showing plays the ad's events to the listener: shown, then closed.
 */
public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        listener.onAdShow();
        listener.onAdClose();
    }
}
