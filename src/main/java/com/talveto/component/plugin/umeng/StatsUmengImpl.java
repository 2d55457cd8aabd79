/*
 * Reports game analytics to the Umeng SDK as a stats plugin that StatsManager can create by
 * reflection. init caches the main activity and configures Umeng with the app key and channel
 * taken from the market channel config. The lifecycle and event methods then forward to
 * UMGameAgent, several of them passing that cached activity, so init must run before any of them.
 * The gameplay, purchase and account methods each map onto one UMGameAgent call.
 */
package com.talveto.component.plugin.umeng;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.talveto.component.ComponentManager;
import com.talveto.component.common.AndroidPlatformInfo;
import com.talveto.component.marketchannel.MarketChannelConfigManager;
import com.talveto.component.stats.IStatsSpi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.util.Map;

public class StatsUmengImpl extends IStatsSpi {
    /**
     * Set only in init; until then the activity-taking calls below pass null.
     */
    private Activity mainActivity = null;

    public StatsUmengImpl() {
    }

    /**
     * Returns a two-slot array holding the device id and the MAC. Both slots stay null when
     * context is null or when either lookup throws, because the exception is swallowed.
     */
    public static String[] getTestDeviceInfo(Context context) {
        String[] strings = new String[2];
        try {
            if (context != null) {
                strings[0] = DeviceConfig.getDeviceIdForGeneral(context);
                strings[1] = DeviceConfig.getMac(context);
            }
        } catch (Exception e) {
        }

        return strings;
    }

    @Override
    public void init() {
        this.mainActivity = ComponentManager.getMainActivity();
        String appKey = MarketChannelConfigManager.getConfig().get("stats.umeng.appkey");
        String channel = MarketChannelConfigManager.getMarketChannelName();
        MobclickAgent.setScenarioType(this.mainActivity, MobclickAgent.EScenarioType.E_UM_GAME);
        UMConfigure.init(this.mainActivity, appKey, channel, 1, null);
        UMGameAgent.init(this.mainActivity);
        UMConfigure.setEncryptEnabled(true);
        getTestDeviceInfo(this.mainActivity);
        Log.d("SECOM", "Umeng init ... ... ");
    }

    @Override
    public void onKillProcess() {
        UMGameAgent.onKillProcess(this.mainActivity);
    }


    @Override
    public void onResume() {
        UMGameAgent.onResume(this.mainActivity);
    }

    @Override
    public void onPause() {
        UMGameAgent.onPause(this.mainActivity);
    }

    @Override
    public void setAccount(String account, String accountType) {
        // account must be non-null, since equals is called on it. An empty or "default" account is
        // replaced by the platform pseudo ID with its hyphens stripped, so "ab-12-cd" becomes
        // "ab12cd".
        if (account.equals("") || account.equals("default")) {
            account = AndroidPlatformInfo.getUniquePsuedoID().replace("-", "");
        }

        // accountType goes first, in the provider position of onProfileSignIn, followed by the
        // account id.
        UMGameAgent.onProfileSignIn(accountType, account);
        Log.d("SECOM", "Umeng setAccount ... ... ");
    }

    @Override
    public void event(String event, Map<String, String> map) {
        UMGameAgent.onEvent(this.mainActivity, event, map);
    }

    @Override
    public void event(String event, Map<String, String> map, int counter) {
        UMGameAgent.onEventValue(this.mainActivity, event, map, counter);
    }

    /**
     * Picks the level call from the action; START, FINISH and FAIL cover every enum value, so
     * exactly one call is made.
     */
    public void mission(IStatsSpi.MissionAction action, String missionId, String cause) {
        if (action == IStatsSpi.MissionAction.START) {
            UMGameAgent.startLevel(missionId);
        } else if (action == IStatsSpi.MissionAction.FINISH) {
            UMGameAgent.finishLevel(missionId);
        } else if (action == IStatsSpi.MissionAction.FAIL) {
            UMGameAgent.failLevel(missionId);
        }

    }

    public void buy(String item, int itemNumber, double price) {
        UMGameAgent.buy(item, itemNumber, price);
    }

    public void charge(String orderId, String iapId, double currencyAmount, String currencyType, double virtualCurrencyAmount, String paymentType) {
        if (!paymentType.equals("")) {
            if (paymentType.equals("gp")) {
            }
        }

        UMGameAgent.exchange(currencyAmount, currencyType, virtualCurrencyAmount, 10, orderId);
    }

    public void reward(String item, int num) {
        UMGameAgent.bonus(item, num, 1.0D, 1);
    }

    public void use(String item, int num) {
        UMGameAgent.use(item, num, 1.0D);
    }

    /**
     * Reached from the stats.setLevel bridge listener in StatsManager.
     */
    public void setLevel(int level) {
        UMGameAgent.setPlayerLevel(level);
    }
}
