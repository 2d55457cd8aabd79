/*
 * Loads key-value settings from the classpath resource /assets/marketchannel.properties into a
 * static map once, when the class is loaded, and serves them through static getters. The constants
 * name keys the map may hold.
 */
package com.talveto.component.marketchannel;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

public class MarketChannelConfigManager {
	public static void init() {
		// The file is read at most once.
		if (isInited) {
			return;
		}
		InputStream in = null;
		try {
			in = MarketChannelConfigManager.class.getResourceAsStream("/assets/marketchannel.properties");
			Properties p = new Properties();
			p.load(in);
			Set<Entry<Object, Object>> entrySet = p.entrySet();
			for (Entry<Object, Object> entry : entrySet) {
				CONFIG.put(entry.getKey().toString(), entry.getValue().toString());
			}
			
		} catch (IOException e) {
			// Entries are copied only after a full load, so on a read error the map stays empty,
			// and the flag below is still set, so nothing retries.
			Log.e(LOG_TAG, "load marketchannel.properties error!", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					
				}
			}
		}
		isInited = true;
	}
	
	public static Map<String, String> getConfig() {
		// Returns the live map, not a copy; callers' changes affect every later lookup.
		return CONFIG;
	}
	
	public static String getMarketChannelName() {
		String channelName = CONFIG.get(MKCHNL_NAME);
		// A missing and an empty name both fall back to "default".
		if (channelName == null || channelName.equals("")) {
			channelName = "default";
		}
		return channelName;
	}
	
	public static boolean isInited() {
		return isInited;
	}
	
	public static void initNative() {
		
	}
	
	private static final String LOG_TAG = "market channel mgr";
	public static final String MKCHNL_DEBUG = "dev.debug";
	public static final String MKCHNL_NAME = "market.channel.name";
	public static final String MKCHNL_KEY_TD_APPID = "market.channel.td.appid";
	public static final String MKCHNL_YOUMI_CODE = "market.channel.youmi.code";
	public static final String MKCHNL_PLUGIN_CLASSES = "plugin.classes";
	public static final String MKCHNL_USER_CENTER_SPI_CLASS = "usercenter.spi.class";
	private static Map<String, String> CONFIG = new HashMap<String, String>();
	private static boolean isInited = false;

	// After the fields above, so that CONFIG exists when init fills it.
	static {
		init();
	}
}
