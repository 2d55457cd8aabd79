/*
 * Checks NativeInvoker's three paths with C#: sync calls answered with a listener's string, async
 * calls from C# answered with a message carrying the same event id, and calls started by Java
 * whose answers from C# reach the right callback. Each test registers its own listener or callback
 * on the instance that CSharp.start creates afresh.
 */
package com.talveto.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dsf.pickgarden.UnityPlayerActivity;
import com.talveto.component.jni.NativeAsyncCallback;
import com.talveto.component.jni.NativeAsyncInvokeCallback;
import com.talveto.component.jni.NativeAsyncListener;
import com.talveto.component.jni.NativeInvoker;
import com.talveto.component.jni.NativeSyncListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NativeInvokerTest {

    @Test
    public void syncCallAnswersWithListenerString() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        NativeInvoker.getInstance().addSyncListener("echo", new NativeSyncListener() {
            @Override
            public String onInvoke(JSONObject params) {
                return "got " + params.optString("v");
            }
        });
        assertEquals("got 1", CSharp.sync("echo", "{\"v\":1}"));
        // An unknown event name and data that is not JSON both answer with an empty string.
        assertEquals("", CSharp.sync("unknown", "{}"));
        assertEquals("", CSharp.sync("echo", "not json"));
        unity.pause().stop().destroy();
    }

    @Test
    public void asyncCallRepliesWithItsIdOrAnError() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        NativeInvoker.getInstance().addAsyncListener("double", new NativeAsyncListener() {
            @Override
            public void onInvoke(JSONObject params, NativeAsyncCallback callback) {
                try {
                    callback.onInvoke(new JSONObject().put("v", params.getInt("v") * 2));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        int id = CSharp.async("double", "{\"v\":21}");
        JSONObject reply = CSharp.sent(unity.get(), "double").get(0);
        // The reply carries the call's event id, callback true and state 0, with the listener's
        // object as event_data; 21 doubled gives 42.
        assertEquals(id, reply.getInt("event_id"));
        assertTrue(reply.getBoolean("callback"));
        assertEquals(0, reply.getInt("state"));
        assertEquals(42, reply.getJSONObject("event_data").getInt("v"));
        // An Arabic device still sends ASCII digits.
        Locale.setDefault(new Locale("ar"));
        int arabic = CSharp.async("double", "{\"v\":1}");
        String[] last = unity.get().messages.get(unity.get().messages.size() - 1);
        // Checks the message's raw text, not parsed JSON: with an Arabic default locale, state and
        // event_id must still be written in ASCII digits, with the spacing shown.
        assertTrue(last[2].contains("\"state\":0, ") && last[2].contains("\"event_id\":" + arabic + ","));

        int unknown = CSharp.async("unknown", "{\"v\":1}");
        // An unknown async event gets an error message with an empty event name, so it is looked
        // up by "".
        JSONObject error = CSharp.sent(unity.get(), "").get(0);
        assertEquals(1, error.getInt("state"));
        assertEquals(-1, error.getInt("event_id"));
        JSONObject echoed = error.getJSONObject("event_data");
        assertEquals("unknown", echoed.getString("event_name"));
        // The error has state 1 and event_id -1, and its event_data echoes the name and id of the
        // call that failed.
        assertEquals(unknown, echoed.getInt("event_id"));
        unity.pause().stop().destroy();
    }

    @Test
    public void javaCallsReachCSharpAndTheAnswerItsCallbackOnce() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        final List<String> answers = new ArrayList<>();
        NativeAsyncInvokeCallback callback = new NativeAsyncInvokeCallback() {
            @Override
            public void onInvoke(JSONObject data) {
                answers.add(data.optString("a"));
            }
        };
        NativeInvoker.getInstance().invokeCSharpAsync("ask", new JSONObject().put("q", 1), callback);
        NativeInvoker.getInstance().invokeCSharpAsync("ask", null, callback);
        List<JSONObject> asked = CSharp.sent(unity.get(), "ask");
        assertEquals(1, asked.get(0).getInt("event_id"));
        assertEquals(1, asked.get(0).getJSONObject("event_data").getInt("q"));
        assertEquals(2, asked.get(1).getInt("event_id"));
        // Calls started by Java are numbered 1, 2 in order, and null params are sent as an empty
        // object.
        assertEquals(0, asked.get(1).getJSONObject("event_data").length());

        CSharp.answer("ask", 2, "{\"a\":\"second\"}");
        CSharp.answer("ask", 2, "{\"a\":\"again\"}");
        CSharp.answer("ask", 9, "{\"a\":\"stray\"}");
        CSharp.answer("ask", 1, "{\"a\":\"first\"}");
        // Each answer reaches the callback of the call with the same id exactly once; a second
        // answer to id 2 and an answer to the unknown id 9 are dropped, and answers may come in
        // any order.
        assertEquals(List.of("second", "first"), answers);
        unity.pause().stop().destroy();
    }
}
