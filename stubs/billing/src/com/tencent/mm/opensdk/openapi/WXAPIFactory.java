// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk:wechat-sdk-android): WeChat is "installed"; a pay request opens
// the app's <package>.wxapi.WXPayEntryActivity with WeChat's answer, unpaid (errCode -2, type 5) unless a test says paid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    static volatile boolean paidForTests = false;

    /**
     * TEST-ONLY hook: true makes every later pay request answer paid (errCode 0). Production code never calls it.
     */
    public static void answerPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context, appId);
    }
}
