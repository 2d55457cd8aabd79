package com.talveto.component;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dsf.pickgarden.UnityPlayerActivity;
import com.talveto.component.ads.AdsAgent;
import com.talveto.component.jni.NativeInvoker;
import com.talveto.component.marketchannel.MarketChannelConfigManager;
import com.talveto.component.pay.PayAgent;
import com.talveto.component.stats.StatsManager;
import com.talveto.component.usercenter.UserCenterAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the game's side in tests: a fresh process, Unity's activity, and C#'s calls into
 * NativeInvoker as JNI makes them (JNI ignores Java access).
 */
public final class CSharp {
    private static int asyncId = 0;

    private CSharp() {
    }

    /**
     * Clears what a new process would not have (the singletons and the config), puts the given
     * key=value entries into the config, then starts Unity's activity, which starts the component.
     */
    public static ActivityController<UnityPlayerActivity> start(String... config) throws Exception {
        set(NativeInvoker.class, "_instance", null);
        set(StatsManager.class, "m_sInstance", null);
        set(AdsAgent.class, "INSTANCE", null);
        set(PayAgent.class, "INSTANCE", null);
        set(UserCenterAgent.class, "INSTANCE", null);
        set(ComponentManager.class, "isInited", false);
        set(ComponentManager.class, "isPluginInited", false);
        ComponentManager.getPlugins().clear();
        MarketChannelConfigManager.getConfig().clear();
        set(MarketChannelConfigManager.class, "isInited", false);
        MarketChannelConfigManager.init();
        for (String entry : config) {
            String[] pair = entry.split("=", 2);
            MarketChannelConfigManager.getConfig().put(pair[0], pair[1]);
        }
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object call(String method, String json) throws Exception {
        Method m = NativeInvoker.class.getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        return m.invoke(NativeInvoker.getInstance(), json);
    }

    /** C#'s sync call: returns what Java answers. */
    public static String sync(String event, String data) throws Exception {
        return (String) call("invokeSyncByCSharp",
                "{\"event_name\":\"" + event + "\",\"event_data\":" + data + "}");
    }

    /** C#'s async call with the next event id, which it returns. */
    public static int async(String event, String data) throws Exception {
        asyncId++;
        call("invokeAsyncByCSharp", "{\"event_name\":\"" + event + "\",\"event_id\":" + asyncId
                + ",\"event_data\":" + data + "}");
        return asyncId;
    }

    /** C#'s answer to a call that Java started. */
    public static void answer(String event, int id, String data) throws Exception {
        call("invokeCSharpAsyncCallback", "{\"event_name\":\"" + event + "\",\"event_id\":" + id
                + ",\"event_data\":" + data + "}");
    }

    /** Every message sent to C# with that event name (all go to OnJavaInvoker). */
    public static List<JSONObject> sent(UnityPlayerActivity unity, String event) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String[] message : new ArrayList<>(unity.messages)) {
            JSONObject json = new JSONObject(message[2]);
            if ("ComponentMgr_GameObject".equals(message[0]) && "OnJavaInvoker".equals(message[1])
                    && event.equals(json.getString("event_name"))) {
                found.add(json);
            }
        }
        return found;
    }

    /** Runs the main looper and background work until done, or for a few seconds at most. */
    public static boolean settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
