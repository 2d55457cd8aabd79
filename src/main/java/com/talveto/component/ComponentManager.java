/*
 * Static hub that an Activity drives through its lifecycle. init stores the Activity, sets up the
 * native bridge, stats and ads, builds plugin objects from the channel config, and registers two
 * native handlers. Each lifecycle method then passes its event to StatsManager, AdsAgent and every
 * loaded plugin, in an order that differs per event. The shared state is the Activity, the plugin
 * list and two flags; destroy clears the list and both flags so init and initPlugin can run again.
 * Plugins are created by init, but their own init runs only when initPlugin is called.
 */
package com.talveto.component;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.talveto.component.ads.AdsAgent;
import com.talveto.component.common.AndroidPlatformInfo;
import com.talveto.component.common.PluginWrapper;
import com.talveto.component.jni.NativeAsyncCallback;
import com.talveto.component.jni.NativeAsyncListener;
import com.talveto.component.jni.NativeInvoker;
import com.talveto.component.jni.NativeSyncListener;
import com.talveto.component.marketchannel.MarketChannelConfigManager;
import com.talveto.component.pay.PayAgent;
import com.talveto.component.stats.StatsManager;
import com.talveto.component.usercenter.UserCenterAgent;
import com.talveto.component.view.MessageShower;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main control console.
 */
public class ComponentManager {

    /**
     * Set by init and returned by getMainActivity; it is null until init runs, and destroy leaves
     * it as it is.
     */
    private static Activity APP_CONTEXT;
    /**
     * Filled by loadPlugin in config order and cleared by destroy; every dispatch method walks
     * this list.
     */
    private static List<IPlugin> PLUGINS = new ArrayList<>();
    /**
     * Set only after every step of init has run, and reset by destroy.
     */
    private static boolean isInited = false;
    /**
     * Lets initPlugin run its loop once until destroy clears it.
     */
    private static boolean isPluginInited = false;

    /**
     * Gets main Activity of component.
     * @return main Activity
     */
    public static Activity getMainActivity() {
        return ComponentManager.APP_CONTEXT;
    }

    /**
     * Initializes the component.
     * @param activity main Activity context of the app
     * @param listener UnitySendMessage listener
     */
    public static void init(Activity activity, UnitySendMsgListener listener) {
        // Passes -1 for the style value, which the three-argument overload ignores.
        init(activity, -1, listener);
    }

    /**
     * Initializes the component.
     * @param activity main Activity context of the app
     * @param messageShowerStyle not used
     * @param listener UnitySendMessage listener
     */
    public static void init(
            final Activity activity, int messageShowerStyle,
            final UnitySendMsgListener listener
    ) {
        // Logged before the guard, so it also appears on repeat calls that return early.
        Log.i("SECOM", "component init start...");
        if (ComponentManager.isInited) {
            return;
        }

        // Runs before loadPlugin, which reads the plugin class list from
        // MarketChannelConfigManager.getConfig().
        MarketChannelConfigManager.initNative();

        ComponentManager.APP_CONTEXT = activity;
        // The bridge gets the Activity and listener here, before the handler registrations below
        // and in AdsAgent.init.
        NativeInvoker.getInstance().initWithGLView(
                ComponentManager.APP_CONTEXT,
                listener);

        // PluginWrapper gets the application context, while AndroidPlatformInfo gets the Activity
        // itself.
        PluginWrapper.init(activity.getApplicationContext());
        AndroidPlatformInfo.init(activity);
        StatsManager.getInstance().init();
        AdsAgent.getInstance().init();
        // Plugins are instantiated and their user center and pay SPIs registered here, but
        // plugin.init() waits for initPlugin.
        loadPlugin();

        // Native handler "componentSync" only logs and returns an empty JSON object as its result.
        NativeInvoker.getInstance().addSyncListener(
                "componentSync",
                new NativeSyncListener() {
                    @Override
                    public String onInvoke(JSONObject params) {
                        Log.d("Java", "Component.initPlugin=====>Start");
                        return "{}";
                    }
                });

        NativeInvoker.getInstance().addAsyncListener(
                "openBrowser", new NativeAsyncListener() {
                    @Override
                    public void onInvoke(JSONObject params, NativeAsyncCallback callback) {
                        // If "url" is absent, the JSONException is ignored and an empty string is
                        // parsed as the URI; this handler never invokes its async callback.
                        String url = "";
                        try {
                            url = params.getString("url");
                        } catch (JSONException e) {
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // Starts the view Intent from the activity captured from init's argument.
                        activity.startActivity(intent);
                    }
                });
        Log.i("SECOM", "component init end...");
        // Set last, so a call that returns at the guard has already had every step above run once.
        ComponentManager.isInited = true;
    }

    public static void onResume() {
        StatsManager.getInstance().onResume();
        AdsAgent.getInstance().onResume();
        // Stats and ads get this event before plugins, whereas onActivityResult and onNewIntent
        // notify plugins first.
        for (final IPlugin plugin : PLUGINS) {
            plugin.onResume();
        }
        Log.e("SECOM", "component onResume");
    }

    public static void onPause() {
        StatsManager.getInstance().onPause();
        AdsAgent.getInstance().onPause();
        for (final IPlugin plugin : PLUGINS) {
            plugin.onPause();
        }
    }

    public static Boolean onExit() {
        StatsManager.getInstance().onExit();
        AdsAgent.getInstance().onExit();
        Boolean result = true;
        for (final IPlugin plugin : PLUGINS) {
            // plugin.onExit() is evaluated before the &&, so every plugin is asked even after one
            // returns false; results true, false, true give false, and an empty list gives true.
            result = plugin.onExit() && result;
        }
        return result;
    }

    public static void destroy() {
        StatsManager.getInstance().onKillProcess();
        AdsAgent.getInstance().destroy();
        for (final IPlugin plugin : PLUGINS) {
            plugin.onDestroy();
        }
        // Clearing the list lets a later init call loadPlugin without adding duplicate plugin
        // objects.
        PLUGINS.clear();
        Log.e("VirtualMall3", "component destroy");
        ComponentManager.isInited = false;
        ComponentManager.isPluginInited = false;
    }

    /**
     * Returns the live list, not a copy, so callers that add or remove entries change which
     * plugins receive events.
     */
    public static List<IPlugin> getPlugins() {
        return PLUGINS;
    }

    /**
     * Initializes plugin.
     */
    public static void initPlugin() {
        // Repeat calls do nothing until destroy resets the flag.
        if (ComponentManager.isPluginInited) {
            return;
        }
        for (final IPlugin plugin : PLUGINS) {
            initPlugin(plugin);
        }
        ComponentManager.isPluginInited = true;
    }

    /**
     * Dispatch onActivityResult to all ILifecycle's.
     * @param requestCode request code of activity
     * @param resultCode result code of activity
     * @param data The data Intent of activity
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (final IPlugin plugin : PLUGINS) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
        StatsManager.getInstance().onActivityResult(requestCode, resultCode, data);
        AdsAgent.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent intent) {
        for (final IPlugin plugin : PLUGINS) {
            plugin.onNewIntent(intent);
        }
        StatsManager.getInstance().onNewIntent(intent);
        AdsAgent.getInstance().onNewIntent(intent);
    }

    /**
     * Loads plugins.
     */
    public static void loadPlugin() {
        // The value is a comma-separated list of fully qualified class names; "a.P,b.Q" yields two
        // load attempts, and a missing key loads nothing.
        String classesConfig = MarketChannelConfigManager.getConfig().get("plugin.classes");
        if (classesConfig == null) {
            return;
        }
        // Parts are used exactly as split, with no trimming, so surrounding spaces become part of
        // a class name.
        String[] classes = classesConfig.split(",");
        for (int i = 0; i < classes.length; i++) {
            String className = classes[i];
            // Each load failure is logged and skipped, so the names after it are still tried.
            try {
                Class<?> cls = Class.forName(className);
                IPlugin plugin = (IPlugin) cls.newInstance();
                // Every plugin that supplies a user center or pay SPI passes it to the matching
                // agent, in load order.
                if (plugin.getUserCenter() != null) {
                    UserCenterAgent.getInstance().init(plugin.getUserCenter());
                }
                if (plugin.getPay() != null) {
                    PayAgent.getInstance().init(plugin.getPay());
                }
                PLUGINS.add(plugin);
            } catch (ClassNotFoundException e) {
                Log.e("SECOM", "plugin class [" + className + "] not found.", e);
            } catch (InstantiationException e) {
                Log.e("SECOM", "plugin class [" + className + "] instantiation error.", e);
            } catch (IllegalAccessException e) {
                Log.e("SECOM", "plugin class [" + className + "] access error.", e);
            }
        }
    }

    /**
     * Init plugin.
     * @param plugin IPlugin to initialize
     */
    public static void initPlugin(IPlugin plugin) {
        plugin.init();
    }

    /**
     * Shows Toast message.
     * @param message contents message
     */
    public static void showToastMessage(String message) {
        // MessageShower receives the text under the "message" key.
        Map<String, String> args = new HashMap<>();
        args.put("message", message);
        MessageShower.showToastMessage(args);
    }
}
