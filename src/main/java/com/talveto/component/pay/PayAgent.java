/*
 * Connects a payment provider to C# through NativeInvoker. init stores the provider, hands it the
 * finish callbacks, and registers listeners by event name for the provider name, the details flag,
 * product details, unfinished orders and payment. Results flow back as async messages payOnIsInit,
 * payOnPayFinish and payOnQueryProductDetails, sent without a reply callback, with booleans
 * written as the strings "true" or "false".
 */
package com.talveto.component.pay;

import com.talveto.component.jni.NativeAsyncCallback;
import com.talveto.component.jni.NativeAsyncListener;
import com.talveto.component.jni.NativeInvoker;
import com.talveto.component.jni.NativeSyncListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayAgent {

	private static PayAgent INSTANCE = null;

	private IPaySpi paySpi;

	/**
	 * Synchronized, so concurrent first calls still create one instance.
	 */
	public static synchronized PayAgent getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new PayAgent();
		}
		return INSTANCE;
	}

	public boolean isSupport() {
		return this.paySpi != null;
	}

	/**
	 * The provider must be non-null. The listeners read the paySpi field when called, so a second
	 * init switches them to the new provider, while NativeInvoker keeps the first registration of
	 * each name.
	 */
	public void init(IPaySpi paySpi) {
		this.paySpi = paySpi;

		this.paySpi.setInitFinishedCB(onPayInitFinished);
		this.paySpi.setPayFinishedCB(onPayFinished);

		NativeInvoker.getInstance().addSyncListener("payChannelName",
				new NativeSyncListener() {

					@Override
					public String onInvoke(JSONObject jsonData) {
						return PayAgent.this.paySpi.getName();
					}
				});
		NativeInvoker.getInstance().addSyncListener(
				"payIsNeedRequestDetails", new NativeSyncListener() {

					@Override
					public String onInvoke(JSONObject jsonData) {
						return Boolean.toString(PayAgent.this.paySpi.isNeedRequestDetails());
					}
				});

		NativeInvoker.getInstance().addAsyncListener("payQueryProductDetails",
				payQueryProductListener);

		NativeInvoker.getInstance().addSyncListener("payQueryUnfinished",
				new NativeSyncListener() {
					@Override
					public String onInvoke(JSONObject jsonData) {
						PayAgent.this.paySpi.queryUnfinished();
						// Replies with empty text at once, since queryUnfinished returns nothing.
						return "";
					}
				});

		NativeInvoker.getInstance().addSyncListener("payPay", payPayListener);
	}

	private NativeAsyncListener payQueryProductListener = new NativeAsyncListener() {

		@Override
		public void onInvoke(JSONObject data, NativeAsyncCallback callback) {
			List<String> productIds = new ArrayList<String>();
			try {
				JSONArray ja = data.optJSONArray("lst");
				for (int i = 0; i < ja.length(); i++) {
					productIds.add(ja.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			paySpi.queryProductDetails(productIds,
					new IPayQueryProductCallback() {
						@Override
						public void callback(boolean isSuccess,
								List<ProductInfo> infos) {
							JSONObject data = new JSONObject();
							try {
								data.put("isSuccess", Boolean.toString(isSuccess));
								// infos is present only on success; on failure C# gets just
								// isSuccess "false".
								if (isSuccess) {
									JSONArray ja = new JSONArray();
									for (ProductInfo info : infos) {
										JSONObject jo = new JSONObject();
										jo.put("productId", info.productId);
										jo.put("price", info.price);
										jo.put("priceCurrencyCode",
												info.priceCurrencyCode);
										jo.put("title", info.title);
										jo.put("description", info.description);
										jo.put("extension", info.extension);
										ja.put(jo);
									}
									data.put("infos", ja);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Sent even after a JSON error, carrying the fields added before it.
							NativeInvoker.getInstance().invokeCSharpAsync(
									"payOnQueryProductDetails", data, null);
						}
					});
		}
	};

	private NativeSyncListener payPayListener = new NativeSyncListener() {

		@Override
		public String onInvoke(JSONObject data) {
			final PayInfo info = jsonToPayInfo(data);

			if (paySpi == null) {
				onPayFinished.callback(false, false, info, "");
			} else {
				paySpi.pay(info);
			}

			return null;
		}

	};

	private IPayCallback onPayFinished = new IPayCallback() {
		@Override
		public void callback(boolean isSuccess, boolean bIsRecovery,
				PayInfo payInfo, String info) {
			JSONObject data = new JSONObject();
			try {
				data.put("isSuccess", Boolean.toString(isSuccess));
				data.put("bIsRecovery", Boolean.toString(bIsRecovery));
				if (payInfo != null) {
					data.put("productId", payInfo.getProductId());
					data.put("tradeId", payInfo.getTradeId());
				}
				data.put("info", info);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			NativeInvoker.getInstance().invokeCSharpAsync("payOnPayFinish",
					data, null);
		}
	};

	private IPayInitFinishedCallback onPayInitFinished = new IPayInitFinishedCallback() {
		@Override
		public void callback() {
			JSONObject data = new JSONObject();
			try {
				data.put("isInit", Boolean.toString(true));
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			NativeInvoker.getInstance().invokeCSharpAsync("payOnIsInit", data,
					null);
		}
	};

	/**
	 * Missing fields take the opt defaults: empty text for strings, 0 for ints and NaN for
	 * doubles, so {} still yields a PayInfo.
	 */
	private PayInfo jsonToPayInfo(JSONObject data) {
		PayInfo pi = new PayInfo();
		pi.setTradeId(data.optString("tradeId"));
		pi.setProductId(data.optString("productId"));
		pi.setProductName(data.optString("productName"));
		pi.setPrice(data.optDouble("price"));
		pi.setCount(data.optInt("count"));
		pi.setUid(data.optString("uid"));
		pi.setRoleLevel(data.optInt("roleLevel"));
		pi.setRoleBalance(data.optDouble("roleBalance"));
		pi.setServerId(data.optString("serverId"));
		pi.setExtension(data.optString("extension"));
		return pi;
	}
}
