/*
 * Checks two shipped config entries and that the channel name falls back to "default" when its
 * entry is missing or empty.
 */
package com.talveto.component.marketchannel;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class MarketChannelConfigManagerTest {

    @Test
    public void shippedEntriesAndDefaultName() {
        Map<String, String> config = MarketChannelConfigManager.getConfig();
        assertEquals("com.talveto.component.plugin.umeng.StatsUmengImpl", config.get("stats.umeng.class"));
        assertEquals("toutiao", MarketChannelConfigManager.getMarketChannelName());
        // getConfig hands back the map the manager reads from, so editing it changes the name;
        // finally puts the shipped value back for later tests.
        String name = config.remove(MarketChannelConfigManager.MKCHNL_NAME);
        try {
            assertEquals("default", MarketChannelConfigManager.getMarketChannelName());
            config.put(MarketChannelConfigManager.MKCHNL_NAME, "");
            assertEquals("default", MarketChannelConfigManager.getMarketChannelName());
        } finally {
            config.put(MarketChannelConfigManager.MKCHNL_NAME, name);
        }
    }
}
