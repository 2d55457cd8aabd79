/*
 * Singleton that wraps one IAdsSpi, loads the real implementation by reflection in init, and
 * forwards each lifecycle call to it. init also registers the native handlers "showAds", an async
 * handler that relays every ad event back as JSON, and "checkEnable", a sync handler that answers
 * "true" or "false". The "getCode" handler, which reports the app version code, is registered only
 * when initOther is called.
 */
package com.talveto.component.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.talveto.component.ComponentManager;
import com.talveto.component.jni.NativeAsyncCallback;
import com.talveto.component.jni.NativeAsyncListener;
import com.talveto.component.jni.NativeInvoker;
import com.talveto.component.jni.NativeSyncListener;

import org.json.JSONObject;

public class AdsAgent {
    /**
     * An empty subclass, so the forwarding methods have a target even when the reflective load
     * fails; checkEnable then returns false and showAds does nothing.
     */
    private IAdsSpi adsBasePlugin = new IAdsSpi() {};
    private static AdsAgent INSTANCE;

    public AdsAgent() {

    }

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized AdsAgent getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AdsAgent();
        }
        return INSTANCE;
    }

    public void init() {
        // If this class cannot be loaded, adsBasePlugin keeps its default with no ads.
        initPlugin("com.talveto.component.plugin.ads.base.AdsBasePlugin");
        initAdsListener();
    }

    private void initPlugin(String pluginClassName) {
        Log.d("SECOM", "start init adsbase plugin: " + pluginClassName);
        try {
            Class<?> cls = Class.forName(pluginClassName);
            // The field is replaced before init() runs, so the loaded instance is kept even if its
            // init() throws.
            adsBasePlugin = (IAdsSpi) cls.newInstance();

            adsBasePlugin.init();
        } catch (ClassNotFoundException e) {
            Log.e("SECOM", "adsbase plugin class [" + pluginClassName + "] not found.", e);
        } catch (InstantiationException e) {
            Log.e("SECOM", "adsbase plugin class [" + pluginClassName + "] instantiation error.", e);
        } catch (IllegalAccessException e) {
            Log.e("SECOM", "adsbase plugin class [" + pluginClassName + "] access error.", e);
        }
    }

    public void onResume() {
        this.adsBasePlugin.onResume();
    }

    public void onPause() {
        this.adsBasePlugin.onPause();
    }

    public void onExit() {
        this.adsBasePlugin.onExit();
    }

    public void destroy() {
        this.adsBasePlugin.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.adsBasePlugin.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        this.adsBasePlugin.onNewIntent(intent);
    }

    public void onKillProcess() { this.adsBasePlugin.onKillProcess(); }

    public void initAdsListener() {
        NativeInvoker.getInstance().addAsyncListener("showAds", new NativeAsyncListener() {
            public void onInvoke(JSONObject data, NativeAsyncCallback callback) {
                // A missing "type" gives 0, which matches neither AdsShowType value.
                int type = data.optInt("type", 0);
                adsBasePlugin.showAds(type, new IAdsCallback() {

                    @Override
                    public void callback(int action, String msg) {
                        // Each plugin callback builds one reply; action 1 with msg "ok" sends
                        // {"action":1,"msg":"ok"}, and if building it fails no reply is sent.
                        JSONObject json = new JSONObject();
                        try {
                            json.put("action", action);
                            json.put("msg", msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        callback.onInvoke(json);
                    }
                });
            }
        });

        NativeInvoker.getInstance().addSyncListener("checkEnable", new NativeSyncListener() {
            public String onInvoke(JSONObject data) {

                // Same "type" default of 0 as showAds.
                int type = data.optInt("type", 0);
                boolean enabled = adsBasePlugin.checkEnable(type);
                return enabled ? "true" : "false";
            }
        });
    }

    public void initOther() {
        NativeInvoker.getInstance().addAsyncListener("getCode", new NativeAsyncListener() {
            public void onInvoke(JSONObject data, NativeAsyncCallback callback) {

                JSONObject json = new JSONObject();
                try {
                    int versionCode = getVersionCode();
                    Log.w("adlog~~~~~initOther", "VersionCode: " + versionCode);
                    json.put("versionCode", versionCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                callback.onInvoke(json);
            }
        });
    }

    public int getVersionCode() {
        // Reads the Activity from ComponentManager, so ComponentManager.init must have run first.
        Context context = ComponentManager.getMainActivity();
        PackageManager packageManager = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Stays 0 when the package lookup fails.
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
