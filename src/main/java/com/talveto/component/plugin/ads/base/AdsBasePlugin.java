/*
 * Loads the ad plugins named in the market-channel config and forwards calls to them. init scans
 * the config keys that match ads.<name>.class and instantiates each value's class by reflection.
 * It then calls init on each loaded plugin. Lifecycle and result callbacks are passed unchanged to
 * each plugin in load order. showAds sends the request to each plugin that accepts the ad type,
 * while checkEnable also requires a network connection.
 */
package com.talveto.component.plugin.ads.base;

import android.content.Intent;
import android.util.Log;

import com.talveto.component.ads.IAdsCallback;
import com.talveto.component.ads.IAdsSpi;
import com.talveto.component.common.AndroidPlatformInfo;
import com.talveto.component.marketchannel.MarketChannelConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdsBasePlugin extends IAdsSpi {

	/**
	 * Filled by init in the config map's iteration order; each forwarding method walks this list.
	 */
	private List<IAdsSpi> m_adsPlugins = new ArrayList<IAdsSpi>();

	@Override
	public void init() {

		Map<String, String> configMap = MarketChannelConfigManager
				.getConfig();
		for (Map.Entry<String, String> entry : configMap.entrySet()) {
			String k = entry.getKey();
			String v = entry.getValue();

			// Keys such as "ads.x.class", optionally preceded by spaces or tabs, match; matches()
			// needs the whole key to fit, so "ads.x.class.y" does not.
			Pattern pattern = Pattern.compile("^[ \\t]*ads\\.\\w*\\.class");
			Matcher matcher  = pattern.matcher(k);
			if(matcher.matches()){
				this.initPlugin(v);
			}
		}

		// Plugins are initialised only after all of them have been instantiated.
		for (IAdsSpi plugin : m_adsPlugins) {
			plugin.init();
		}

		Log.d("SECOM","AdsBasePlugin init ......");
	}

	private void initPlugin(String className) {
		Log.d("SECOM","start init ads plugin: " + className);
		try {
			// The named class needs an accessible no-argument constructor; lookup or construction
			// failures are logged and that plugin is skipped, so the rest still load.
			IAdsSpi plugin = (IAdsSpi) Class.forName(className)
					.newInstance();
			m_adsPlugins.add(plugin);
		} catch (ClassNotFoundException e) {
			Log.e("SECOM","ads plugin class [" + className + "] not found.", e);
		} catch (InstantiationException e) {
			Log.e("SECOM","ads plugin class [" + className
					+ "] instantiation error.", e);
		} catch (IllegalAccessException e) {
			Log.e("SECOM","ads plugin class [" + className + "] access error.",
					e);
		}

	}

	@Override
	public void showAds(int adsType, IAdsCallback cb) {
		// Each enabled plugin is asked in turn, so more than one may be asked to show an ad for
		// the same request.
		for (IAdsSpi plugin : this.m_adsPlugins) {
			if (plugin.checkEnable(adsType)) 
			{
				plugin.showAds(adsType, cb);
			}
		}
	}

	@Override
	public boolean checkEnable(int adsType) {
		boolean bEnable = false;
		// The network state is read once, before the plugins are asked; with no plugins loaded,
		// bEnable stays false.
		boolean isNetwork = AndroidPlatformInfo.isNetworkConnected();
		
		for (IAdsSpi plugin : this.m_adsPlugins) {
			 bEnable = plugin.checkEnable(adsType);
			if (bEnable) {
				break;
			}
		}
		
		// A plugin that accepts adsType still yields false while the device is offline.
		return bEnable && isNetwork;
	}

	@Override
	public void onResume() {

		// This and the lifecycle methods below forward each call unchanged to every loaded plugin.
		for (IAdsSpi plugin : this.m_adsPlugins) {
			plugin.onResume();
		}
	}

	@Override
	public void onPause() {
		for (IAdsSpi plugin : this.m_adsPlugins) {
			plugin.onPause();
		}
	}

	@Override
	public void onDestroy() {
		for (IAdsSpi plugin : this.m_adsPlugins) {
			plugin.onDestroy();
		}
	}

	@Override
	public void onExit() {
		for (IAdsSpi plugin : this.m_adsPlugins) {
			plugin.onExit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (IAdsSpi plugin : m_adsPlugins) {
			plugin.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		for (IAdsSpi plugin : m_adsPlugins) {
			plugin.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		for (IAdsSpi plugin : m_adsPlugins) {
			plugin.onNewIntent(intent);
		}
	}

	@Override
	public void onKillProcess() {
		for (IAdsSpi plugin : m_adsPlugins) {
			plugin.onKillProcess();
		}
	}

	@Override
	public String getName() {
		return "AdsBasePlugin";
	}

}
