/*
 * Checks the stats calls end to end: each goes in through CSharp.sync, and the test reads back
 * what Umeng stored in its shared preferences and its ua.db event table, or, in the second test,
 * what the Probe plugin recorded. Results that appear only after the call returns are re-checked
 * through CSharp.settle. Sign-in checks sign off between accounts, and events are read only after
 * the activity pauses.
 */
package com.talveto.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dsf.pickgarden.UnityPlayerActivity;
import com.talveto.component.common.AndroidPlatformInfo;
import com.talveto.component.stats.IStatsSpi;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    /** A stats plugin of the test's own, named in the config, that keeps what StatsManager sends. */
    public static class Probe extends IStatsSpi {
        /**
         * Static so the test can read it whatever instance the config creates; mission actions and
         * event maps share it in arrival order, so one assert checks both kinds of call and their
         * order.
         */
        static final List<Object> CALLS = new ArrayList<>();

        @Override
        public void mission(MissionAction action, String missionId, String cause) {
            CALLS.add(action);
        }

        @Override
        public void event(String eventId, Map<String, String> data) {
            CALLS.add(data);
        }
    }

    @Test
    public void statsCallsReachUmeng() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        Context app = unity.get().getApplicationContext();
        // An empty or "default" account signs in with the device id, dashes removed.
        String deviceId = AndroidPlatformInfo.getUniquePsuedoID().replace("-", "");
        // A full-length id keeps the account checks below from matching on an empty value.
        assertEquals(32, deviceId.length());
        CSharp.sync("stats.setAccount", "{\"account\":\"\"}");
        // Umeng keeps the signed-in account under au_u in its per-package user preferences; settle
        // re-checks until it shows.
        assertTrue(CSharp.settle(() -> deviceId.equals(account(app))));
        // Umeng keeps the first sign-in until sign-off.
        MobclickAgent.onProfileSignOff();
        assertEquals("ok", CSharp.sync("stats.setAccount", "{\"account\":\"player1\",\"accountType\":\"qq\"}"));
        assertTrue(CSharp.settle(() -> "player1".equals(account(app))));
        // The account type lands under au_p, so "qq" here shows accountType was passed along.
        assertEquals("qq", prefs(app, "mobclick_agent_user_" + app.getPackageName()).getString("au_p", null));
        MobclickAgent.onProfileSignOff();
        CSharp.sync("stats.setAccount", "{\"account\":\"default\"}");
        assertTrue(CSharp.settle(() -> deviceId.equals(account(app))));
        assertEquals("ok", CSharp.sync("stats.setLevel", "{\"level\":7}"));
        assertEquals("ok", CSharp.sync("stats.chargeSuccess", "{\"orderId\":\"o1\",\"iapId\":\"i1\",\"currencyAmount\":6,"
                + "\"currencyType\":\"CNY\",\"virtualCurrencyAmount\":60,\"paymentType\":\"wx\"}"));
        assertEquals("ok", CSharp.sync("stats.reward", "{\"item\":\"gem\",\"num\":3}"));
        assertEquals("ok", CSharp.sync("stats.purchase", "{\"item\":\"sword\",\"price\":2.5,\"itemNumber\":1}"));
        assertEquals("ok", CSharp.sync("stats.use", "{\"item\":\"potion\",\"num\":2}"));
        assertEquals("ok", CSharp.sync("stats.mission", "{\"type\":0,\"missionId\":\"m1\"}"));
        assertEquals("ok", CSharp.sync("stats.event", "{\"eventId\":\"e1\",\"data\":{\"k\":1}}"));
        // Umeng writes its events when the session pauses.
        unity.pause();
        List<JSONObject> events = new ArrayList<>();
        // readEvents gives 0 until ua.db can be read, so settle keeps trying until exactly seven
        // rows are there.
        assertTrue(CSharp.settle(() -> readEvents(app, events) == 7));
        // Money is stored in hundredths: currencyAmount 6 becomes cash 600, reward num 3 becomes
        // coin 300 and price 2.5 becomes coin 250, while use keeps amount 2 as given.
        assertTrue(has(events, "pay", "orderid", "o1") && has(events, "pay", "cash", "600"));
        assertTrue(has(events, "bonus", "coin", "300"));
        assertTrue(has(events, "buy", "item", "sword") && has(events, "buy", "coin", "250"));
        assertTrue(has(events, "use", "item", "potion") && has(events, "use", "amount", "2"));
        // Mission type 0 is recorded as a level event with the mission id m1 as its level.
        assertTrue(has(events, "level", "level", "m1") && has(events, "level", "status", "0"));
        assertTrue(has(events, "e1", "k", "1"));
        // setLevel's 7 is kept as the string "7" under userlevel in Umeng's general config.
        assertEquals("7", prefs(app, "umeng_general_config").getString("userlevel", null));

        unity.stop().destroy();
    }

    @Test
    public void missionTypesAndEventData() throws Exception {
        // Umeng keeps the first context it is given for the whole process, so only the test above
        // starts it (each test class runs in a process of its own).
        ActivityController<UnityPlayerActivity> unity = CSharp.start("stats.umeng.class=",
                "stats.probe.class=" + Probe.class.getName());
        // CALLS is static and can hold calls from an earlier start in this process, so it is
        // emptied before the calls the assert checks.
        Probe.CALLS.clear();
        CSharp.sync("stats.mission", "{\"type\":0,\"missionId\":\"m\"}");
        CSharp.sync("stats.mission", "{\"type\":1,\"missionId\":\"m\"}");
        CSharp.sync("stats.mission", "{\"type\":5,\"missionId\":\"m\"}");
        CSharp.sync("stats.event", "{\"eventId\":\"e\",\"data\":{\"n\":2,\"b\":true,\"s\":\"x\"}}");
        // An event without data still reaches the plugin, as an empty map.
        CSharp.sync("stats.event", "{\"eventId\":\"e\"}");
        Map<String, String> data = new HashMap<>();
        data.put("n", "2");
        data.put("b", "true");
        data.put("s", "x");
        assertEquals(List.of(IStatsSpi.MissionAction.START, IStatsSpi.MissionAction.FINISH,
                IStatsSpi.MissionAction.FAIL, data, new HashMap<>()), Probe.CALLS);
        unity.pause().stop().destroy();
    }

    private static String account(Context app) {
        return prefs(app, "mobclick_agent_user_" + app.getPackageName()).getString("au_u", null);
    }

    private static SharedPreferences prefs(Context app, String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * True when any event has the id and the key's value as text; optString gives "" for a missing
     * key and turns the number 600 into "600".
     */
    private static boolean has(List<JSONObject> events, String id, String key, String value) {
        for (JSONObject event : events) {
            if (id.equals(event.optString("id")) && value.equals(event.optString(key))) {
                return true;
            }
        }
        return false;
    }

    /** Reads Umeng's recorded events into found and returns how many there are. */
    private static int readEvents(Context app, List<JSONObject> found) {
        // Before Umeng writes anything there is no file, which counts as no events.
        if (!app.getDatabasePath("ua.db").exists()) {
            return 0;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("ua.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        int count = 0;
        // Cleared on each try so repeated polls by settle don't pile up rows from earlier reads.
        found.clear();
        // Each row's __s column holds one event as JSON text.
        try (Cursor c = db.rawQuery("select __s from __et", null)) {
            while (c.moveToNext()) {
                found.add(new JSONObject(c.getString(0)));
                count++;
            }
        } catch (Exception e) {
            // A failed query or unparsable row also gives 0, so settle tries again and the next
            // try clears found.
            return 0;
        } finally {
            db.close();
        }
        return count;
    }
}
