/*
 * Tests pay through the Toutiao provider from end to end. C# calls payPay, PaySpiToutiaoImpl asks
 * a local OrderServer for an order, WeChatApp answers through WXPayEntryActivity, and the result
 * reaches C# as payOnPayFinish. Also covers ReqTask on its own, a pay result with no plugin set,
 * product details from a test provider, and PayInfoCache's file. Each test that starts an order
 * server leaves it in the field so the @After method stops it even if the test fails.
 */
package com.talveto.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dsf.pickgarden.UnityPlayerActivity;
import com.talveto.component.marketchannel.MarketChannelConfigManager;
import com.talveto.component.pay.IPayCallback;
import com.talveto.component.pay.IPayInitFinishedCallback;
import com.talveto.component.pay.IPayQueryProductCallback;
import com.talveto.component.pay.IPaySpi;
import com.talveto.component.pay.PayAgent;
import com.talveto.component.pay.PayInfo;
import com.talveto.component.pay.PayInfoCache;
import com.talveto.component.pay.ProductInfo;
import com.talveto.component.plugin.toutiao.ReqTask;
import com.talveto.stub.order.OrderServer;
import com.talveto.stub.wechat.WeChatApp;
import com.talveto.virtualmall3.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The order as C# sends it to payPay; its price of 6 must reach the order server as 6.00.
     */
    private static final String ORDER = "{\"tradeId\":\"t1\",\"productId\":\"gems\",\"productName\":\"60 gems\","
            + "\"price\":6,\"count\":1,\"uid\":\"u1\",\"roleLevel\":3,\"roleBalance\":0,\"serverId\":\"s1\","
            + "\"extension\":\"\"}";
    private OrderServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Sends payPay and returns only the payOnPayFinish messages sent since, so an empty list means
     * the order went on to WeChat and a failed order request gives one message.
     */
    private List<JSONObject> payPay(UnityPlayerActivity unity, String order) throws Exception {
        // Messages from earlier pays are counted so they can be cut off the result.
        int before = CSharp.sent(unity, "payOnPayFinish").size();
        // Cleared so that a log from an earlier pay cannot end the wait at once.
        ShadowLog.clear();
        // payPay answers the sync call with null; its result comes later.
        assertNull(CSharp.sync("payPay", order));
        // The order request ends in one of these logs of PaySpiToutiaoImpl.
        assertTrue(CSharp.settle(() -> ShadowLog.getLogsForTag("Weixin Pay").stream()
                .anyMatch(item -> item.msg.matches("start weixin pay|weixin pay failed"))));
        List<JSONObject> finished = CSharp.sent(unity, "payOnPayFinish");
        return finished.subList(before, finished.size());
    }

    /** WeChat answers with errCode; returns the payOnPayFinish data that reaches C#. */
    private JSONObject weChatAnswers(UnityPlayerActivity unity, int errCode) throws Exception {
        String appId = MarketChannelConfigManager.getConfig().get("pay.wx.appid");
        // A cancel uses the answerPay overload without a code; any other code is passed on.
        assertTrue(errCode == BaseResp.ErrCode.ERR_USER_CANCEL
                ? WeChatApp.answerPay(unity, appId) : WeChatApp.answerPay(unity, appId, errCode));
        // WeChat's answer arrives as an activity started from Unity's activity; building
        // WXPayEntryActivity with that intent delivers it, and the entry activity finishes itself.
        Intent intent = shadowOf(unity).getNextStartedActivity();
        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup();
        assertTrue(entry.get().isFinishing());
        List<JSONObject> finished = CSharp.sent(unity, "payOnPayFinish");
        // The newest payOnPayFinish message holds this answer's result.
        return finished.get(finished.size() - 1).getJSONObject("event_data");
    }

    @Test
    public void payGoesThroughOrderServerAndWeChatBackToCSharp() throws Exception {
        // A German device writes 6,00; the order still asks for 6.00.
        Locale.setDefault(Locale.GERMANY);
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        server = OrderServer.start(MarketChannelConfigManager.getConfig().get("pay.wx.orderurl"));
        // The provider reports to C# at start-up that it is ready.
        assertEquals("true", CSharp.sent(unity.get(), "payOnIsInit").get(0).getJSONObject("event_data").getString("isInit"));
        assertEquals("toutiao", CSharp.sync("payChannelName", "{}"));
        assertEquals("false", CSharp.sync("payIsNeedRequestDetails", "{}"));
        // No unfinished orders gives an empty string.
        assertEquals("", CSharp.sync("payQueryUnfinished", "{}"));

        // Nothing reaches C# until WeChat answers.
        assertTrue(payPay(unity.get(), ORDER).isEmpty());
        JSONObject unpaid = weChatAnswers(unity.get(), BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("false", unpaid.getString("isSuccess"));
        assertEquals("false", unpaid.getString("bIsRecovery"));
        assertEquals("gems", unpaid.getString("productId"));
        assertEquals("t1", unpaid.getString("tradeId"));
        // A cancel ends as failed and not as a recovery, echoing the order's productId and tradeId
        // with empty info.
        assertEquals("", unpaid.getString("info"));

        assertTrue(payPay(unity.get(), ORDER).isEmpty());
        // The same order paid with ERR_OK ends as a success.
        assertEquals("true", weChatAnswers(unity.get(), BaseResp.ErrCode.ERR_OK).getString("isSuccess"));
        unity.pause().stop().destroy();
    }

    @Test
    public void failedOrderRequestEndsAtOnce() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        server = OrderServer.start(MarketChannelConfigManager.getConfig().get("pay.wx.orderurl"));
        // A zero price is refused by the order server, and C# gets a failed finish at once with
        // the same tradeId.
        List<JSONObject> refused = payPay(unity.get(), ORDER.replace("\"price\":6", "\"price\":0"));
        assertEquals("false", refused.get(0).getJSONObject("event_data").getString("isSuccess"));
        assertEquals("t1", refused.get(0).getJSONObject("event_data").getString("tradeId"));

        server.stop();
        server = null;
        // With the server stopped, an unreachable order request also finishes at once as failed.
        List<JSONObject> unreachable = payPay(unity.get(), ORDER);
        assertEquals("false", unreachable.get(0).getJSONObject("event_data").getString("isSuccess"));
        unity.pause().stop().destroy();
    }

    @Test
    public void orderRequestSendsItsParameters() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        String url = MarketChannelConfigManager.getConfig().get("pay.wx.orderurl");
        server = OrderServer.start(url);
        String[] reply = new String[1];
        // ReqTask posts the map to the url and gives the response body to its callback; the stub's
        // order reply holds a prepayid.
        new ReqTask(data -> reply[0] = data, Map.of("productName", "60 gems"), url + "?price=6.00").execute();
        assertTrue(CSharp.settle(() -> reply[0] != null));
        assertTrue(new JSONObject(reply[0]).has("prepayid"));
        unity.pause().stop().destroy();
    }

    @Test
    public void payResultAfterProcessRecreationOnlyFinishes() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        // With no plugin set, as after the process is recreated, a pay result must only finish the
        // entry activity.
        WXPayEntryActivity.setPlugin(null);
        String appId = MarketChannelConfigManager.getConfig().get("pay.wx.appid");
        assertTrue(WeChatApp.answerPay(unity.get(), appId, BaseResp.ErrCode.ERR_OK));
        Intent intent = shadowOf(unity.get()).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get().isFinishing());
        unity.pause().stop().destroy();
    }

    @Test
    public void productDetailsReplyComesFromTheProvider() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        // The Toutiao provider needs no details and answers nothing.
        CSharp.async("payQueryProductDetails", "{\"lst\":[\"gems\"]}");
        // The Toutiao provider needs no details and sends nothing back.
        assertTrue(CSharp.sent(unity.get(), "payOnQueryProductDetails").isEmpty());

        // Replaces the provider with one that needs details and prices each requested id at 6.00.
        PayAgent.getInstance().init(new IPaySpi() {
            public String getName() {
                return "test";
            }

            public boolean isNeedRequestDetails() {
                return true;
            }

            public boolean isInit() {
                return true;
            }

            public void queryProductDetails(List<String> productIds, IPayQueryProductCallback callback) {
                List<ProductInfo> infos = new ArrayList<>();
                for (String id : productIds) {
                    ProductInfo info = new ProductInfo();
                    info.productId = id;
                    info.price = "6.00";
                    infos.add(info);
                }
                callback.callback(true, infos);
            }

            public void queryUnfinished() {
            }

            public void pay(PayInfo payInfo) {
            }

            public void setPayFinishedCB(IPayCallback callback) {
            }

            public void setInitFinishedCB(IPayInitFinishedCallback callback) {
            }
        });
        CSharp.async("payQueryProductDetails", "{\"lst\":[\"gems\",\"coins\"]}");
        JSONObject details = CSharp.sent(unity.get(), "payOnQueryProductDetails").get(0).getJSONObject("event_data");
        assertEquals("true", details.getString("isSuccess"));
        assertEquals(2, details.getJSONArray("infos").length());
        // Infos come back in request order, so the second one is "coins".
        assertEquals("coins", details.getJSONArray("infos").getJSONObject(1).getString("productId"));
        assertEquals("6.00", details.getJSONArray("infos").getJSONObject(1).getString("price"));
        unity.pause().stop().destroy();
    }

    @Test
    public void payInfoCacheKeepsRecordsInItsFile() throws Exception {
        ActivityController<UnityPlayerActivity> unity = CSharp.start();
        PayInfo info = new PayInfo();
        info.setTradeId("t1");
        info.setProductId("gems");
        info.setPrice(6.5);
        info.setCount(2);
        // Over 1024 bytes of three-byte characters
        info.setProductName("宝石".repeat(400));
        PayInfoCache cache = new PayInfoCache("test");
        cache.addPayInfoToMap("k1", info);
        cache.addPayInfoToMap("k2", info);
        cache.addPayInfoToMap("k3", null);
        // The null info for k3 is not stored, leaving two entries.
        assertEquals(2, cache.getPayInfos().size());
        // The cache's file is named after the name given to it, in the app's files folder.
        assertTrue(new File(unity.get().getFilesDir(), "test_payinfo.json").exists());

        // A new cache with the same name reads the records back from that file.
        PayInfo loaded = new PayInfoCache("test").getPayInfo("k1");
        assertEquals("t1", loaded.getTradeId());
        assertEquals("gems", loaded.getProductId());
        assertEquals(6.5, loaded.getPrice(), 0);
        assertEquals(2, loaded.getCount());
        assertEquals("宝石".repeat(400), loaded.getProductName());

        cache.removePayInfoWithMap("k1");
        PayInfoCache reloaded = new PayInfoCache("test");
        // Removing k1 is saved to the file, so a fresh load lacks it but still has k2.
        assertNull(reloaded.getPayInfo("k1"));
        assertEquals("t1", reloaded.getPayInfo("k2").getTradeId());
        // A cache with another name has its own file and does not see these records.
        assertFalse(new PayInfoCache("other").getPayInfos().containsKey("k2"));
        unity.pause().stop().destroy();
    }
}
