/*
 * Receives WeChat SDK callbacks and passes the outcome of a payment to the pay plugin stored by
 * setPlugin. The SDK delivers each result through the intent that starts the activity, or that
 * reaches it again; both paths call handleIntent, which calls onResp. The activity closes itself
 * once a response has been handled.
 */
package com.talveto.virtualmall3.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talveto.component.marketchannel.MarketChannelConfigManager;
import com.talveto.component.plugin.toutiao.PaySpiToutiaoImpl;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	private IWXAPI api;
	
	private static final String TAG = "Weixin Pay";
	/**
	 * Static so the pay plugin can register before the SDK starts this activity; it holds a single
	 * plugin, and a later call replaces it.
	 */
	private static PaySpiToutiaoImpl _plugin;
	
	public static void setPlugin(PaySpiToutiaoImpl plugin)
	{
		_plugin = plugin;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app ID is read from the channel config under "pay.wx.appid".
        api = WXAPIFactory.createWXAPI(this, MarketChannelConfigManager.getConfig().get("pay.wx.appid"));
        
    	api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the result now being handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "weixin onPayFinish, Code = " + resp.errCode);

    	// After the process was recreated no pay plugin is set, and there is no one to tell.
    	if (_plugin != null && resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
    	{
	    	// Only success, general failure and user cancel reach the plugin; any other code is
	    	// not reported.
	    	switch (resp.errCode) {
	    	case BaseResp.ErrCode.ERR_OK:
	    		_plugin.onWxPayFinished(true, resp.errCode);
	    		break;
	    	case BaseResp.ErrCode.ERR_COMM:
	    		_plugin.onWxPayFinished(false, resp.errCode);
	    		break;
	    	case BaseResp.ErrCode.ERR_USER_CANCEL:
	    		_plugin.onWxPayFinished(false, resp.errCode);
	    		break;
	    	default:
	    		break;
	    	}
    	}
    	// Runs for every response, including ones that are not payments.
    	finish();
	}
}
