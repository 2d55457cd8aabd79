/*
 * Drives ads through the C# bridge. checkEnable sync calls answer "true" or "false" for each ad
 * type, and showAds async calls send one message back to C# for each ad action, carrying the
 * call's event id. Also covers a failed reward verification in the Toutiao provider, the provider
 * pickers with no manifest meta-data, and getCode's version code.
 */
package com.talveto.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dsf.pickgarden.UnityPlayerActivity;
import com.talveto.component.ads.AdsActionType;
import com.talveto.component.ads.AdsShowType;
import com.talveto.component.ads.IAdsSpi;
import com.talveto.component.plugin.ads.base.AdsSpiVideoImpl;
import com.talveto.component.plugin.ads.base.AdsSpiViewImpl;
import com.talveto.component.plugin.ads.toutiao.AdsToutiaoImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Collects the action codes of showAds messages with this event id, in the order they were
     * sent, so the list shows the sequence of ad actions.
     */
    private static List<Integer> actions(UnityPlayerActivity unity, int id) throws Exception {
        List<Integer> actions = new ArrayList<>();
        for (JSONObject reply : CSharp.sent(unity, "showAds")) {
            if (reply.getInt("event_id") == id) {
                actions.add(reply.getJSONObject("event_data").getInt("action"));
            }
        }
        return actions;
    }

    @Test
    public void showAdsPlaysEachActionBackToCSharp() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        assertEquals("true", CSharp.sync("checkEnable", "{\"type\":1}"));
        assertEquals("true", CSharp.sync("checkEnable", "{\"type\":2}"));

        int interstitial = CSharp.async("showAds", "{\"type\":1}");
        // Type 1 plays as SHOW then CLOSE.
        assertEquals(List.of(AdsActionType.SHOW, AdsActionType.CLOSE), actions(unity.get(), interstitial));
        int video = CSharp.async("showAds", "{\"type\":2}");
        // Type 2, the video, adds REWARD between SHOW and CLOSE.
        assertEquals(List.of(AdsActionType.SHOW, AdsActionType.REWARD, AdsActionType.CLOSE),
                actions(unity.get(), video));
        // Each ad is loaded again once it closes.
        assertEquals("true", CSharp.sync("checkEnable", "{\"type\":1}"));
        assertEquals("true", CSharp.sync("checkEnable", "{\"type\":2}"));
        unity.pause().stop().destroy();
    }

    @Test
    public void unknownTypeOrNoNetworkIsNotEnabled() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        // Type 3 matches no ad, so checkEnable answers false and showAds sends nothing back.
        assertEquals("false", CSharp.sync("checkEnable", "{\"type\":3}"));
        int unknown = CSharp.async("showAds", "{\"type\":3}");
        assertTrue(actions(unity.get(), unknown).isEmpty());

        ConnectivityManager manager = (ConnectivityManager) unity.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, checkEnable answers false even for type 1, which was
        // enabled in the other test.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("false", CSharp.sync("checkEnable", "{\"type\":1}"));
        unity.pause().stop().destroy();
    }

    @Test
    public void failedRewardVerifyGrantsNoReward() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        AdsToutiaoImpl ads = new AdsToutiaoImpl();
        ads.init();
        List<Integer> actions = new ArrayList<>();
        // Swaps in a callback that only records codes, so any action reported by the listener
        // would show up in the list.
        ads._cb = (code, msg) -> actions.add(code);
        Field video = AdsToutiaoImpl.class.getDeclaredField("rewardVideoAd");
        Field listener = TTRewardVideoAd.class.getDeclaredField("listener");
        video.setAccessible(true);
        listener.setAccessible(true);
        ((TTRewardVideoAd.RewardAdInteractionListener) listener.get(video.get(ads))).onRewardVerify(false, 1, "reward");
        assertTrue(actions.isEmpty());
        unity.pause().stop().destroy();
    }

    @Test
    public void providerPickersRunWithoutManifestMetaData() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        for (String name : new String[] {"vmidie", "adsqq"}) {
            // Adds plugins named "vmidie" and "adsqq", each offering a default IAdsSpi, for the
            // pickers to find.
            ComponentManager.getPlugins().add(new DefaultPlugin() {
                public String getName() {
                    return name;
                }

                public IAdsSpi getAds() {
                    return new IAdsSpi() {};
                }
            });
        }
        for (IAdsSpi picker : new IAdsSpi[] {new AdsSpiVideoImpl(), new AdsSpiViewImpl()}) {
            picker.init();
            // init and showAds of both pickers must return without throwing even though the
            // manifest names no provider.
            picker.showAds(AdsShowType.REWARD_VIDEO, (code, msg) -> { });
        }
        unity.pause().stop().destroy();
    }

    @Test
    public void getCodeAnswersTheVersionCode() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        int id = CSharp.async("getCode", "{}");
        JSONObject reply = CSharp.sent(unity.get(), "getCode").get(0);
        assertEquals(id, reply.getInt("event_id"));
        // The reply carries the call's event id and a versionCode of 1.
        assertEquals(1, reply.getJSONObject("event_data").getInt("versionCode"));
        unity.pause().stop().destroy();
    }
}
