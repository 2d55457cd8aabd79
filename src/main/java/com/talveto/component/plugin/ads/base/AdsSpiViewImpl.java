/*
 * Picks one view ad provider at random, weighted by a fixed table, and retries among the remaining
 * providers when the pick cannot be used. init builds the table and then keeps the ads object of
 * each registered plugin whose name is in it, so init must run before showAds. Each showAds call
 * refills switchMap from the table and runs switchShow. switchShow draws a number from 1 to the
 * sum of the remaining weights, takes and removes the entry whose cumulative range holds it, and
 * draws again when that provider has no plugin or its manifest meta-data does not map the key to
 * itself.
 */
package com.talveto.component.plugin.ads.base;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.talveto.component.ComponentManager;
import com.talveto.component.IPlugin;
import com.talveto.component.ads.IAdsCallback;
import com.talveto.component.ads.IAdsSpi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdsSpiViewImpl extends IAdsSpi {
	
	private String ADLOG = "adlog~~~~~base~view~~~~~~~~~~~";
	
	/**
	 * The weights total 142, so adsqq wins the first draw about 70% of the time (100/142); adsmi
	 * and adsyumi, with weight 0, are never drawn.
	 */
	private Map<String,Integer> adsMap;
	
	/**
	 * A working copy of adsMap for one request; each drawn key is removed, so a retry never draws
	 * it again.
	 */
	private Map<String,Integer> switchMap;
	
	/**
	 * Holds entries only for keys that match the name of a registered plugin.
	 */
	private Map<String,IAdsSpi> spiMap;
	
	private String DYD = "adsdyd";
	private String QQ = "adsqq";
	private String UNIPLAY = "adsuniplay";
	private String MI = "adsmi";
	private String YUMI = "adsyumi";
	private String HE = "adshe";
	private String OPPO ="adsoppo";
	private String MIDIE = "adsmidie";
	private String SHENQI = "adsshenqi";

	/**
	 * Recomputed by setSum before every draw.
	 */
	private Integer rangeSum=0;		
	private IAdsCallback cppCB = null;
	private Activity activity = null;	
	@Override
	public void showAds(int adsType, IAdsCallback cb) {
		
		cppCB = cb;
		// Refilling from adsMap restarts each request with the full pool.
		switchMap.clear();
		switchMap.putAll(adsMap);
		switchShow();
	}
	public void switchShow() {
		printLog("~~~~~~~will choose a ad to show.~~~~~~~~~");
		if (switchMap.size() == 0) {
			handleFailed();
			return;
		}
		setSum();
		// Reached when only adsmi and adsyumi remain, both weighted 0; stopping here keeps
		// getRandom from calling nextInt(0), which throws.
		if (rangeSum == 0) {
			handleFailed();
			return;
		}

		String key = "";
		IAdsSpi ads =null;
		int rand = getRandom(rangeSum);
		printLog("random number is: " + Integer.toString(rand));
		int index = 0, align = 0;

		// weighted pick: the entry whose cumulative weight range holds rand
		for (Map.Entry<String, Integer> map : switchMap.entrySet()) {
			index += map.getValue();
			// With adsqq (100) then adsdyd (10) in HashMap order, rand 1..100 selects adsqq and
			// 101..110 selects adsdyd; a different order moves the ranges but keeps their sizes.
			if (rand > align && rand <= index) {
				key = map.getKey();
				ads = spiMap.get(map.getKey());
				break;
			} else {
				align += map.getValue();
			}

		}
		
		if (!key.equals("")) {
			printLog(key);
			// Removing the key before any retry shrinks the pool, so the recursion is at most one
			// level per entry.
			switchMap.remove(key);
			printLog("==========="+key);
			if(ads!=null){
				// The provider counts as switched on only when its meta-data value equals the key
				// itself; a missing entry gives "false", which never equals a key here.
				if (!getMetaData(key).equals(key)) {
					switchShow();
					return;
				}
				printLog("===========show ads");
			}else{
				// No plugin is registered under this key, so another draw is made from the rest.
				switchShow();
			}
			
		} else {
			handleFailed();
		}
	}
	
	public void handleFailed() {
		if(cppCB!=null){
			printLog("show all view ads failed");
		}
	}
	@Override
	public void init() {
		// getMetaData later reads this activity's package manager.
		activity = ComponentManager.getMainActivity();
		printLog("init ads common view");
		initMap();
		initPlugins();
		getViewRate();
	}

	private void initPlugins() {
		spiMap = new HashMap<String,IAdsSpi>();
		List<IPlugin> plugins = ComponentManager.getPlugins();
		for (IPlugin plugin : plugins) {
			// Relies on initMap having filled adsMap first.
			if (adsMap.containsKey(plugin.getName())) {
				spiMap.put(plugin.getName(), plugin.getAds());
			}
		}
	}
	private void initMap() {
		adsMap = new HashMap<String, Integer>();
		adsMap.put(DYD, 10);
		adsMap.put(QQ, 100);
		adsMap.put(UNIPLAY, 10);
		adsMap.put(MI, 0);
		adsMap.put(YUMI, 0);
		adsMap.put(HE, 10);
		adsMap.put(OPPO, 10);
		adsMap.put(MIDIE, 1);
		adsMap.put(SHENQI, 1);
		switchMap = new HashMap<String, Integer>();
	}

	// returns a value in [1, sum]
	private int getRandom(int sum) {
		long currentTimeSeed = System.currentTimeMillis();
		// The generator is reseeded from the clock on every call, so two draws in the same
		// millisecond give the same number.
		Random random = new Random(currentTimeSeed);

		int rand = random.nextInt(sum);
		return rand + 1;
	}
	private void setSum() {
		rangeSum = 0;
		for (Map.Entry<String, Integer> map : switchMap.entrySet()) {
			rangeSum += map.getValue();
		}
	}
	private void getViewRate() {

	}
	private String getMetaData(String key){
	       ApplicationInfo ai;
	       // Stays "false" when the meta-data or the key is absent, or when the package lookup
	       // fails.
	       String value = "false";
	       try {
	           ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
	                   PackageManager.GET_META_DATA);
	           if(ai.metaData != null && ai.metaData.containsKey(key))
	           {
	                value = ai.metaData.getString(key);
	           }
	       } catch (PackageManager.NameNotFoundException e) {
	           e.printStackTrace();
	       }
	       return value;
	}
	private void printLog(String log) {
		Log.w(ADLOG, log);
	}
}
