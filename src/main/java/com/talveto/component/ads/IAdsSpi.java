/*
 * Base for ad plugins, with every method given a default body, so AdsAgent can instantiate it
 * anonymously. Subclasses store the caller's callback in _cb, and callbackActions relays events to
 * it or only logs when it is null. DebugLog tags each line with ADLOG plus getName().
 */
package com.talveto.component.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public abstract class IAdsSpi {
    public static String ADLOG = "adlog~~~~~";
    public Activity activity = null;
    public IAdsCallback _cb = null;
    public int _adsType = 0;

    public void init() {}
    public void callbackActions(int actionid, String msg) {
        if (_cb == null) {
            DebugLog("_cb is null");
            return;
        }
        _cb.callback(actionid, msg);
    }

    public void DebugLog(String msg) { Log.e(ADLOG + getName(), "~~~~~ " + msg); }

    public String getName() { return "IAdsSpi"; }

    public void onResume() {
        DebugLog("onResume");
    }

    public void onPause() {
        DebugLog("onPause");
    }

    public void onDestroy() {
        DebugLog("onDestroy");
    }

    public void onExit() { DebugLog("onExit"); }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onNewIntent(Intent intent) {}

    public void onKillProcess() {}

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {}

    /**
     * The default reports every ad type as unavailable.
     */
    public boolean checkEnable(int adsType) { return false; }

    public void showAds(int adsType, IAdsCallback cb) {}
}
