/*
 * Takes in-app payments through WeChat Pay via the Tencent open SDK. The constructor reads the app
 * id and order URL from the market channel config, registers the app, and hands this instance to
 * `WXPayEntryActivity`. `pay` stores the `PayInfo` and asks the order server for a prepay order
 * through `ReqTask`; a JSON reply with `prepayid` becomes a `PayReq` sent on a new thread, and any
 * other reply reports failure. `setPlugin` must run before a payment is sent, and
 * `setPayFinishedCB` before `pay`, since `wxapi` and `payCB` are set only there.
 */
package com.talveto.component.plugin.toutiao;

import android.util.Log;

import com.talveto.component.ComponentManager;
import com.talveto.component.marketchannel.MarketChannelConfigManager;
import com.talveto.component.pay.IPayCallback;
import com.talveto.component.pay.IPayInitFinishedCallback;
import com.talveto.component.pay.IPayQueryProductCallback;
import com.talveto.component.pay.IPaySpi;
import com.talveto.component.pay.PayInfo;
import com.talveto.virtualmall3.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySpiToutiaoImpl implements IPaySpi {
    private static final String TAG="Weixin Pay";
    private String _appId=null;
    private String _orderUrl=null;

    private IPayCallback payCB=null;
    private PayInfo _payInfo=null;
    private ToutiaoPlugin plugin=null;
    /**
     * Created only in `setPlugin`; this is the instance `startWeixinPay` sends through.
     */
    private IWXAPI wxapi=null;
    public PaySpiToutiaoImpl(){
        _appId=MarketChannelConfigManager.getConfig().get("pay.wx.appid");
        _orderUrl=MarketChannelConfigManager.getConfig().get("pay.wx.orderurl");

        // This registration uses a local instance built with a null app id; it is not kept after
        // the constructor.
        IWXAPI api= WXAPIFactory.createWXAPI(ComponentManager.getMainActivity(), null);
        api.registerApp(_appId);

        WXPayEntryActivity.setPlugin(this);
    }
    public void setPlugin(ToutiaoPlugin plugin){
        this.plugin=plugin;
        wxapi= WXAPIFactory.createWXAPI(ComponentManager.getMainActivity(), _appId);
    }
    @Override
    public void setPayFinishedCB(IPayCallback cb) {
        payCB=cb;
    }
    @Override
    public void setInitFinishedCB(IPayInitFinishedCallback cb) {
        // No asynchronous setup happens, so init completion is reported at once.
        cb.callback();
    }
    @Override
    public void queryProductDetails(List<String> skuList, IPayQueryProductCallback callback) {
    }
    @Override
    public void queryUnfinished() {
    }
    @Override
    public boolean isNeedRequestDetails() {
        return false;
    }
    @Override
    public void pay(PayInfo payInfo) {
        // Only one payment is held at a time; a new `pay` replaces it, and later callbacks report
        // whichever `PayInfo` is stored then.
        _payInfo=payInfo;
        requestWeixinOrder();
    }

    public void onWxPayFinished(Boolean data, int errCode){
        Log.d(TAG, "onWxPayFinished:"+errCode);
        // The result flag comes from `data`; `errCode` is only logged.
        payCB.callback(data, false, _payInfo, "");
    }
    public void requestWeixinOrder(){
        // `Locale.US` keeps a dot as the decimal separator with two places, e.g. price 6 becomes
        // "6.00" and 12.5 becomes "12.50".
        String amount= String.format(Locale.US, "%.2f", _payInfo.getPrice());
        String product_name=_payInfo.getProductName();

        // Only the product name is URL-encoded; the query is built here, so `ReqTask` gets null
        // params.
        String order_info=_orderUrl+"?appid="+_appId+"&price="+amount+"&productName="+encodeParam(product_name);
        Log.d(TAG, "request order Info: "+order_info);

        new ReqTask(new ReqTask.Delegate() {
            @Override
            public void execute(String data) {
                Log.d(TAG, "request->data:"+ data);
                PayReq req=null;
                // A null body (request failed) or JSON without `prepayid` leaves `req` null, which
                // leads to the failure callback below.
                if (data!=null) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.has("prepayid")) {
                            req=new PayReq();
                            req.appId = json.getString("appid");
                            req.partnerId = json.getString("partnerid");
                            req.prepayId = json.getString("prepayid");
                            req.packageValue = json.getString("package");
                            req.nonceStr = json.getString("noncestr");
                            req.timeStamp = json.getString("timestamp");
                            req.sign = json.getString("sign");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (req!=null) {
                    //调用微信SDK进行支付
                    Log.d(TAG, "start weixin pay");
                    startWeixinPay(req);
                }
                else {
                    Log.d(TAG, "weixin pay failed");
                    payCB.callback(false,false,_payInfo, "");
                }
            }
        }, null, order_info).execute();
    }
    // Encodes a query parameter value; null is kept as the text "null"
    private static String encodeParam(String value){
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset on every Java platform, so this fallback returns
            // unencoded text only in principle.
            return String.valueOf(value);
        }
    }
    public void startWeixinPay(final PayReq req){
        Runnable paythread=new Runnable(){
            public void run(){
                // The boolean from `sendReq` is only logged; `payCB` is not called from here.
                boolean success=wxapi.sendReq(req);
                Log.d(TAG, "startWeixinPay:"+success);
            }
        };
        Thread weixinPayThread=new Thread(paythread);
        weixinPayThread.start();
    }
    @Override
    public String getName() {
        return "toutiao";
    }

    @Override
    public boolean isInit() {
        // Reports initialized unconditionally, matching the immediate `setInitFinishedCB`
        // callback.
        return true;
    }
}
