/*
 * Checks ComponentManager's setup and its fan-out of lifecycle calls with Unity's activity. The
 * shipped config loads ToutiaoPlugin; a second activity does not set things up again until the
 * first is destroyed; componentSync and openBrowser answer over the bridge; and each lifecycle
 * call reaches stats, ads and every plugin in a fixed order. The probe classes record each call
 * they get in the shared CALLS list, which the lifecycle test clears between phases so that each
 * assertion sees only that phase's calls.
 */
package com.talveto.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dsf.pickgarden.UnityPlayerActivity;
import com.talveto.component.ads.IAdsSpi;
import com.talveto.component.plugin.toutiao.ToutiaoPlugin;
import com.talveto.component.stats.IStatsSpi;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ComponentManagerTest {
    /**
     * Shared by all three probes, so one list shows the order in which stats, ads and plugins were
     * called.
     */
    static final List<String> CALLS = new ArrayList<>();

    /** A plugin of the test's own that keeps each lifecycle call and answers onExit as told. */
    public static class Probe extends DefaultPlugin {
        /**
         * What onExit returns; the lifecycle test sets it to false on the first plugin to check
         * that ComponentManager.onExit then reports false.
         */
        boolean exit = true;

        @Override
        public String getName() {
            return "probe";
        }

        @Override
        public void onResume() {
            CALLS.add("plugin resume");
        }

        @Override
        public void onPause() {
            CALLS.add("plugin pause");
        }

        @Override
        public Boolean onExit() {
            CALLS.add("plugin exit");
            return exit;
        }

        @Override
        public void onDestroy() {
            CALLS.add("plugin destroy");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            CALLS.add("plugin result " + requestCode);
        }

        @Override
        public void onNewIntent(Intent intent) {
            CALLS.add("plugin intent " + intent.getAction());
        }
    }

    /** Stats plugin of the test's own. */
    public static class StatsProbe extends IStatsSpi {
        @Override
        public void onResume() {
            CALLS.add("stats resume");
        }

        @Override
        public void onPause() {
            CALLS.add("stats pause");
        }
    }

    /** Ads plugin of the test's own. */
    public static class AdsProbe extends IAdsSpi {
        @Override
        public void onResume() {
            CALLS.add("ads resume");
        }

        @Override
        public void onPause() {
            CALLS.add("ads pause");
        }
    }

    @Test
    public void initLoadsShippedConfig() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        assertSame(unity.get(), ComponentManager.getMainActivity());
        boolean toutiao = false;
        for (IPlugin plugin : ComponentManager.getPlugins()) {
            toutiao |= plugin instanceof ToutiaoPlugin;
        }
        assertTrue(toutiao);
        // The pay provider comes from the shipped config too.
        assertEquals("toutiao", CSharp.sync("payChannelName", "{}"));
        unity.pause().stop().destroy();
    }

    @Test
    public void secondInitIgnoredUntilDestroy() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        List<IPlugin> first = new ArrayList<>(ComponentManager.getPlugins());
        // The shipped config gives two plugins.
        assertEquals(2, first.size());

        ActivityController<UnityPlayerActivity> second = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Setting up a second activity leaves the first as the main activity and keeps the same
        // plugin list.
        assertSame(unity.get(), ComponentManager.getMainActivity());
        assertEquals(first, ComponentManager.getPlugins());

        unity.pause().stop().destroy();
        // Destroying the first activity empties the plugin list, even though the second activity
        // is still alive.
        assertTrue(ComponentManager.getPlugins().isEmpty());
        second.pause().stop().destroy();
        ActivityController<UnityPlayerActivity> third = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // Once both are destroyed, a new activity sets things up again: it becomes the main
        // activity and gets new plugin instances.
        assertSame(third.get(), ComponentManager.getMainActivity());
        assertEquals(2, ComponentManager.getPlugins().size());
        assertNotSame(first.get(0), ComponentManager.getPlugins().get(0));
        third.pause().stop().destroy();
    }

    @Test
    public void componentSyncAndOpenBrowser() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        // An empty JSON object comes back for componentSync.
        assertEquals("{}", CSharp.sync("componentSync", "{}"));
        CSharp.async("openBrowser", "{\"url\":\"https://example.com/page\"}");
        // openBrowser starts a VIEW intent from Unity's activity with the given url as its data.
        Intent intent = shadowOf(unity.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/page", intent.getDataString());
        unity.pause().stop().destroy();
    }

    @Test
    public void lifecycleReachesStatsAdsAndEveryPlugin() throws Exception {
        // Probe is listed twice, which gives two plugin instances, and one stats probe and one ads
        // probe are named as config entries.
        ActivityController<UnityPlayerActivity> unity = CSharp.start(
                "plugin.classes=" + Probe.class.getName() + "," + Probe.class.getName(),
                "stats.umeng.class=",
                "stats.probe.class=" + StatsProbe.class.getName(),
                "ads.probe.class=" + AdsProbe.class.getName());
        // Resume goes to stats, then ads, then each plugin in list order.
        assertEquals(List.of("stats resume", "ads resume", "plugin resume", "plugin resume"), CALLS);
        CALLS.clear();
        unity.pause();
        // Passed straight to ComponentManager; it reaches every plugin but neither probe of stats
        // nor ads.
        ComponentManager.onActivityResult(7, Activity.RESULT_OK, null);
        unity.newIntent(new Intent("next"));
        assertEquals(List.of("stats pause", "ads pause", "plugin pause", "plugin pause",
                "plugin result 7", "plugin result 7", "plugin intent next", "plugin intent next"), CALLS);

        CALLS.clear();
        // True while every plugin answers true.
        assertTrue(ComponentManager.onExit());
        ((Probe) ComponentManager.getPlugins().get(0)).exit = false;
        assertFalse(ComponentManager.onExit());
        // Four calls in all: both plugins were asked both times, so a false answer from the first
        // plugin does not stop the second from being asked.
        assertEquals(List.of("plugin exit", "plugin exit", "plugin exit", "plugin exit"), CALLS);

        CALLS.clear();
        unity.stop().destroy();
        // Destroy reaches each plugin once; the stats and ads probes record none because they do
        // not override it.
        assertEquals(List.of("plugin destroy", "plugin destroy"), CALLS);
    }
}
