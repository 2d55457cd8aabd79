/*
 * Keeps payment records in memory by key and mirrors the whole map to a JSON file in the app's
 * private storage. The constructor builds the file name from a prefix and loads any saved records
 * at once, using the main activity as the Android context, so that activity must exist first. Each
 * add or remove rewrites the full file. Loading rebuilds PayInfo objects field by field from the
 * same JSON layout that saving writes, with the map key kept in data_key.
 */
package com.talveto.component.pay;

import android.app.Activity;
import android.content.Context;

import com.talveto.component.ComponentManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayInfoCache {
	/**
	 * Keys are chosen by the caller; values are never null, because addPayInfoToMap drops null
	 * records.
	 */
	private Map<String, PayInfo> mapPayInfos;
	private Context context;
	/**
	 * The constructor turns this into prefix + "_payinfo.json", e.g. prefix "a" gives
	 * "a_payinfo.json".
	 */
	private String payInfoFileName = "_payinfo.json";

	public PayInfoCache(String dataPrefix) {
		mapPayInfos = new HashMap<String, PayInfo>();
		this.payInfoFileName = dataPrefix + payInfoFileName;

		init(ComponentManager.getMainActivity());
	}

	private void init(Activity context) {
		this.context = context;
		this.loadPayInfoWithFile();
	}

	/**
	 * Returns the live map, so changes made through it are not written until savePayInfoToFile
	 * runs.
	 */
	public Map<String, PayInfo> getPayInfos() {
		return mapPayInfos;
	}

	public PayInfo getPayInfo(String key) {
		if (mapPayInfos.containsKey(key)) {
			return mapPayInfos.get(key);
		}
		// Null means no record is stored under key.
		return null;
	}

	public void addPayInfoToMap(String key, PayInfo payInfo) {
		if (payInfo != null) {
			// A duplicate key replaces the old record, and the file is rewritten right away.
			mapPayInfos.put(key, payInfo);
			savePayInfoToFile();
		}
	}

	public void removePayInfoWithMap(String key) {
		// An absent key changes nothing and skips the write.
		if (mapPayInfos.containsKey(key)) {
			mapPayInfos.remove(key);
			savePayInfoToFile();
		}
	}

	public void savePayInfoToFile() {
		JSONArray jsonArray = new JSONArray();
		for (Map.Entry<String, PayInfo> entry : mapPayInfos.entrySet()) {
			JSONObject jsonObject = new JSONObject();
			try {
				// The map key is stored inside each object so loading can restore it as the key.
				jsonObject.put("data_key", entry.getKey());
				jsonObject.put("tradeId", entry.getValue().getTradeId());
				jsonObject.put("productId", entry.getValue().getProductId());
				jsonObject.put("productName", entry.getValue().getProductName());
				jsonObject.put("price", entry.getValue().getPrice());
				jsonObject.put("count", entry.getValue().getCount());
				jsonObject.put("uid", entry.getValue().getUid());
				jsonObject.put("roleLevel", entry.getValue().getRoleLevel());
				jsonObject.put("roleBalance", entry.getValue().getRoleBalance());
				jsonObject.put("serverId", entry.getValue().getServerId());
				jsonObject.put("extension", entry.getValue().getExtension());
			} catch (JSONException e) {
				e.printStackTrace();
				// A failed put abandons the whole save before the file is opened, so the previous
				// file stays as it was.
				return;
			}

			jsonArray.put(jsonObject);
		}

		String content = jsonArray.toString();

		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any existing file, so each successful save leaves the file
			// holding the full current map rather than a log of changes.
			fos = context.openFileOutput(payInfoFileName, Context.MODE_PRIVATE);
			// getBytes uses the default charset, the same one the InputStreamReader uses when
			// loading.
			fos.write(content.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void loadPayInfoWithFile() {
		StringBuffer payInfoSb = new StringBuffer();

		FileInputStream fis = null;
		try {
			fis = context.openFileInput(payInfoFileName);
			// Decodes the whole stream as text in 1024-char reads, so a character whose bytes
			// span two reads stays whole.
			InputStreamReader reader = new InputStreamReader(fis);
			char[] readChars = new char[1024];
			int readLen = 0;
			while ((readLen = reader.read(readChars)) != -1) {
				payInfoSb.append(readChars, 0, readLen);
			}
		} catch (FileNotFoundException e) {
			// A missing file, as on first run, leaves the buffer empty; the parse below then
			// throws a JSONException that is caught, so the map stays empty.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			JSONArray jsonArray = new JSONArray(payInfoSb.toString());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);

				PayInfo payInfo = new PayInfo();
				// Absent fields fall back to the opt defaults: an empty string for strings, 0 for
				// ints and NaN for doubles.
				payInfo.setTradeId(jsonObject.optString("tradeId"));
				payInfo.setProductId(jsonObject.optString("productId"));
				payInfo.setProductName(jsonObject.optString("productName"));
				payInfo.setPrice(jsonObject.optDouble("price"));
				payInfo.setCount(jsonObject.optInt("count"));
				payInfo.setUid(jsonObject.optString("uid"));
				payInfo.setRoleLevel(jsonObject.optInt("roleLevel"));
				payInfo.setRoleBalance(jsonObject.optDouble("roleBalance"));
				payInfo.setServerId(jsonObject.optString("serverId"));
				payInfo.setExtension(jsonObject.optString("extension"));

				// Loaded records are merged into the current map, and a key that is already
				// present is overwritten.
				mapPayInfos.put(jsonObject.optString("data_key"), payInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
