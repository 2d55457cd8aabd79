/*
 * Shows interstitial (full-screen video) and reward-video ads through the ByteDance open ad SDK
 * for the shared ad component interface. `init` takes the main activity, initializes the SDK,
 * creates the `TTAdNative` loader and preloads one ad of each kind. Each ad type keeps its own
 * ready flag. A flag turns true when the SDK reports the ad cached and false when that ad is
 * shown. Closing an ad starts the next load, and a load error starts a new load straight away.
 * `showAds` and `checkEnable` read those flags, so `init` must run before either, because
 * `ttAdNative` and `activity` are set there.
 */
package com.talveto.component.plugin.ads.toutiao;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.talveto.component.ComponentManager;
import com.talveto.component.ads.AdsActionType;
import com.talveto.component.ads.AdsShowType;
import com.talveto.component.ads.IAdsCallback;
import com.talveto.component.ads.IAdsSpi;

public class AdsToutiaoImpl extends IAdsSpi {
    private String app_name = "小小购物岛";
    private String app_id = "YOUR_APP_ID";

    /**
     * Assigned only in `initSDK`; both load methods call it, so no load can start before `init`.
     */
    private TTAdNative ttAdNative = null;

    private TTRewardVideoAd rewardVideoAd = null;
    private AdSlot adRewardVideoSlot = null;
    /**
     * True only between `onRewardVideoCached` and the next `onAdShow`; `showVideo` and
     * `checkEnable` both gate on it.
     */
    private boolean isVideoReady = false;

    private TTFullScreenVideoAd fullScreenVideoAd = null;
    private AdSlot adFullScreenSlot = null;
    /**
     * Same rule as `isVideoReady`, for the full-screen ad: set in `onFullScreenVideoCached`,
     * cleared in its `onAdShow`.
     */
    private boolean isFullScreenReady = false;

    private String inter_id = "YOUR_INTERSTITIAL_ID";
    private String reward_id = "YOUR_REWARD_ID";

    @Override
    public void showAds(int adsType, IAdsCallback callback) {
        // Stored in inherited fields before dispatch, since SDK events arrive after this returns;
        // a later call replaces both values.
        _cb = callback;
        _adsType = adsType;

        // Any other type value falls through both branches, so nothing is shown and no callback is
        // made.
        if(_adsType == AdsShowType.INTERSTITIAL){
            showInterstitial();
        }
        else if(_adsType == AdsShowType.REWARD_VIDEO){
            showVideo();
        }
    }

    private void showInterstitial(){
        // With no cached ad the caller gets FAIL at once rather than waiting for a load.
        if(isFullScreenReady) {
            fullScreenVideoAd.showFullScreenVideoAd(activity);
        }
        else{
            callbackActions(AdsActionType.FAIL,"");
        }
    }

    private void showVideo(){
        DebugLog(ADLOG+"showVideo");
        if(isVideoReady) {
            rewardVideoAd.showRewardVideoAd(activity);
        }else{
            callbackActions(AdsActionType.FAIL,"");
        }
    }

    private void loadInterstitial(){
        // The slot is built on the first load and reused for every reload, while `loadVideo`
        // rebuilds its slot each time.
        if(adFullScreenSlot==null) {
            adFullScreenSlot = new AdSlot.Builder()
                    .setCodeId(inter_id) //广告位id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setOrientation(1)//设置期望视频播放的方向
                    .build();
        }

        ttAdNative.loadFullScreenVideoAd(adFullScreenSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                DebugLog("FullScreen onError" +code+"---"+message);
                // Each load error immediately starts another load with the same slot.
                loadInterstitial();
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                DebugLog("onFullScreenVideoAdLoad");
                // The ad is kept as soon as it loads, but `showInterstitial` still waits until the
                // cached event sets the ready flag.
                fullScreenVideoAd = ad;
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        DebugLog("onAdShow");
                        // Clearing the flag as the ad appears stops the same ad from being shown
                        // twice; it becomes true again only after the reload started in
                        // `onAdClose` reports cached.
                        isFullScreenReady = false;
                        callbackActions(AdsActionType.SHOW,"");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        DebugLog("onAdVideoBarClick");
                        callbackActions(AdsActionType.CLICK,"");
                    }

                    @Override
                    public void onAdClose() {
                        DebugLog("onAdClose");
                        callbackActions(AdsActionType.CLOSE,"");
                        // CLOSE is reported before the reload starts, so the next ad is fetched
                        // only after the current one is dismissed.
                        loadInterstitial();
                    }

                    @Override
                    public void onVideoComplete() {
                        DebugLog("onVideoComplete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        DebugLog("onSkippedVideo");
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                DebugLog("onFullScreenVideoCached");
                // Ready means cached, not just loaded, so show is attempted only once the video is
                // available.
                isFullScreenReady = true;
            }
        });
    }

    private void loadVideo(){
        // A fresh slot is built on every call, including retries after errors and reloads after
        // close.
        adRewardVideoSlot = new AdSlot.Builder()
                .setCodeId(reward_id)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("reward") //奖励的名称
                .setRewardAmount(1) //奖励的数量
                .setUserID("")
                .setOrientation(1) //设置期望视频播放的方向
                .setMediaExtra("")
                .build();

        ttAdNative.loadRewardVideoAd(adRewardVideoSlot, new TTAdNative.RewardVideoAdListener(){
            @Override
            public void onError(int code, String message) {
                DebugLog("RewardVideo onError:" +code+"---"+message);
                // As with the interstitial, a failed load retries straight away.
                loadVideo();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                DebugLog("onRewardVideoAdLoad");
                rewardVideoAd = ad;
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        DebugLog("onAdShow");
                        // Clearing the flag here means `checkEnable` reports false from the moment
                        // the video appears until the next cache completes.
                        isVideoReady = false;
                        callbackActions(AdsActionType.SHOW,"");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        DebugLog("onAdVideoBarClick");
                        callbackActions(AdsActionType.CLICK,"");
                    }

                    @Override
                    public void onAdClose() {
                        DebugLog("onAdClose");
                        callbackActions(AdsActionType.CLOSE,"");
                        // The next reward video starts loading only after this one closes.
                        loadVideo();
                    }

                    @Override
                    public void onVideoComplete() {
                        DebugLog("onVideoComplete");
                    }

                    @Override
                    public void onVideoError() {
                        DebugLog("onVideoError");
                        // ERROR is reported, but no reload starts here; only `onAdClose` and load
                        // errors start one.
                        callbackActions(AdsActionType.ERROR,"");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        DebugLog("onRewardVerify");
                        // REWARD is sent only when the SDK verifies the reward; a false
                        // verification produces no callback.
                        if (rewardVerify) {
                            callbackActions(AdsActionType.REWARD,"");
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        DebugLog("onSkippedVideo");
                        // A skipped reward video is reported as FAIL, while a skipped interstitial
                        // is only logged.
                        callbackActions(AdsActionType.FAIL,"");
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {
                DebugLog("onRewardVideoCached");
                isVideoReady = true;
            }
        });
    }

    private void initSDK(){
        TTAdManager adManager = TTAdSdk.getAdManager();

        // Steps run in this order: permission request, SDK init, loader creation, then both
        // preloads, which need `ttAdNative`.
        adManager.requestPermissionIfNecessary(activity);

        TTAdSdk.init(activity, buildConfig(activity));
        ttAdNative = adManager.createAdNative(activity);

        // Both ad types begin loading together at startup, so either can become ready first.
        loadVideo();
        loadInterstitial();
    }

    @Override
    public void init() {
        Log.w(ADLOG,"init ads");

        // Set before `initSDK`, which passes it to the SDK; the show calls later use the same
        // activity.
        activity = ComponentManager.getMainActivity();

        initSDK();
    }

    private TTAdConfig buildConfig(Context context) {
        // Built from the `app_id` and `app_name` fields.
        return new TTAdConfig.Builder()
                .appId(app_id)
                .useTextureView(true)
                .appName(app_name)
                .titleBarTheme(1)
                .allowShowNotify(false)
                .allowShowPageWhenScreenLock(false)
                .debug(true)
                .directDownloadNetworkType(4, 5, 3)
                .supportMultiProcess(false)//是否支持多进程
                .build();
    }

    @Override
    public boolean checkEnable(int adsType) {
        if(adsType == AdsShowType.INTERSTITIAL){
            // Same flags that gate the show methods, so callers can test before calling `showAds`;
            // unknown types give false.
            return isFullScreenReady;
        }else if(adsType == AdsShowType.REWARD_VIDEO){
            return isVideoReady;
        }
        return false;
    }

    @Override
    public void onResume() {
        // Each lifecycle hook below only calls the base implementation; the SDK receives no
        // lifecycle calls from this class.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onExit() {
        super.onExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onKillProcess() {
        super.onKillProcess();
    }

    @Override
    public String getName() {
        return "AdsToutiaoImpl";
    }
}
