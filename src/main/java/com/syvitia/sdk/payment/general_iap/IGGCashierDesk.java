/*
 * Starts IGGCashierDeskActivity for a result, passing the item, payload, WeChat app id and
 * restriction as intent extras.
 */
package com.syvitia.sdk.payment.general_iap;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;

/***
 * 收银台入口，启动收银台页面进行下单
 */
public class IGGCashierDesk {

    /**
     * Extra under which the cashier desk returns its IGGPayResultCode value in the result intent.
     */
    public static final String PAY_RESULT_CODE_KEY = "pay_result_code";

    /**
     * Request code the caller matches in onActivityResult to pick out the cashier desk's answer.
     */
    public static final int REQUEST_PAY_CODE = 10001;
    private String wxAppId;

    public IGGCashierDesk(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public void checkout(Activity activity, IGGGameItem currentItem, IGGPurchaseRestriction restriction, IGGPaymentPayload payload) {
        Intent intent = new Intent(activity, IGGCashierDeskActivity.class);
        intent.putExtra(IGGCashierDeskActivity.CURRENT_ITEM_KEY, currentItem);
        intent.putExtra(IGGCashierDeskActivity.PAYLOAD_KEY, payload);
        intent.putExtra(IGGCashierDeskActivity.WX_APPID_KEY, this.wxAppId);
        intent.putExtra(IGGCashierDeskActivity.PURCHASE_RESTRICTION_KEY, restriction);
        // When the sheet ends through payFinish it returns RESULT_OK, so the outcome must be read
        // from the PAY_RESULT_CODE_KEY extra.
        activity.startActivityForResult(intent, REQUEST_PAY_CODE);
    }
}
