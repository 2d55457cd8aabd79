/*
 * Stand-in for the WeChat app (not on these machines): it answers a pay request the way WeChat
 * does, with a PayResp sent through the WeChat SDK to the app's wxapi.WXPayEntryActivity. It
 * answers unpaid unless the caller asks for another code.
 */
package com.talveto.stub.wechat;

import android.content.Context;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WeChatApp {

    /**
     * Answers the pay request of appId as unpaid: the user cancelled it.
     */
    public static boolean answerPay(Context context, String appId) {
        return answerPay(context, appId, BaseResp.ErrCode.ERR_USER_CANCEL);
    }

    public static boolean answerPay(Context context, String appId, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);

        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = context.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=" + appId;
        return MMessageActV2.send(context, args);
    }
}
