// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk:wechat-sdk-android): the API behind WXAPIFactory.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Plays the installed WeChat app: a valid pay request for the registered app id is answered by
 * starting the app's WXPayEntryActivity with a PayResp in the extras (user cancelled, errCode -2; a
 * request for another app id gets -1). handleIntent turns such extras back into the response.
 */
final class StandInWXAPI implements IWXAPI {
    /** The API level of the stand-in WeChat app; pay needs at least 0x22000001 (570425345). */
    private static final int INSTALLED_SDK_INT = 0x28000000;

    private final Context context;
    private String registeredAppId;

    StandInWXAPI(Context context, String appId) {
        this.context = context;
        this.registeredAppId = appId;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return INSTALLED_SDK_INT;
    }

    @Override
    public boolean registerApp(String appId) {
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        registeredAppId = appId;
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (registeredAppId == null || !(req instanceof PayReq) || !req.checkArgs()) {
            return false;
        }
        PayReq payReq = (PayReq) req;

        PayResp resp = new PayResp();
        if (!registeredAppId.equals(payReq.appId)) {
            resp.errCode = -1;
            resp.errStr = "appid mismatch";
        } else if (WXAPIFactory.paidForTests) {
            resp.errCode = 0;
        } else {
            resp.errCode = -2;
        }
        resp.transaction = payReq.transaction;
        resp.openId = payReq.openId;
        resp.prepayId = payReq.prepayId;

        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
        intent.putExtras(extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || extras.getInt(BaseResp.KEY_COMMAND_TYPE, 0) != PayReq.TYPE) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }
}
