/*
 * Starts a WX payment for a game item from an Activity, optionally after a purchase-restriction
 * check, and reports an integer code to an IGGGeneralPayResultListener. Both pay overloads run
 * their restriction processor first and reach payInternal only when the check passes. payInternal
 * either shows a mock payment dialog during compliance review, or stores the listener and hands
 * the item to IGGWXPay. Results also arrive as a broadcast with action "pay.result.send", which
 * the constructor registers and destroy unregisters. Payment outcomes map to 1 for success and -1
 * for failure.
 */
package com.syvitia.sdk.payment.general_iap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseRestriction;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.general.wxpay.IGGWXPay;
import com.syvitia.util.LogUtils;

public class IGGWXPayment extends IGGGeneralPayment {
    private static final String TAG = "IGGWXPayment";

    /**
     * Set only by payInternal on the non-mock path and read by the broadcast receiver. It holds
     * the last listener given, so a later payment replaces the one the receiver reports to.
     */
    private IGGGeneralPayResultListener wxGeneralPayResultListener;

    public IGGWXPayment(Activity activity) {
        super(activity);

        // Field initializers run right after super(activity) returns, so receiver is already built
        // when it is registered here. The receiver is not exported, so only broadcasts from this
        // app reach it; on API 33 and up the platform call takes the flag directly, and older
        // versions go through ContextCompat.
        IntentFilter filter = new IntentFilter("pay.result.send");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this.activity, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    private BroadcastReceiver receiver = new WXPayResultBroadcastReceiver();

    /**
     * @param restriction  null if no restriction
     */
    @Deprecated
    public void pay(final IGGGameItem iggGameItem, final String wxAppID, IGGPaymentPayload payload,
                    final IGGPaymentPurchaseRestriction restriction, final IGGGeneralPayResultListener payResultListener) {

        // The check is asynchronous, and payInternal runs from onFinished only when no error
        // occurred and the state is 0. An error yields -5 and any other state yields -2, so the
        // listener never sees the processor's state value itself.
        if(restriction != null){
            new IGGPaymentPurchaseRestrictionProcessor(IGGSDKFundamental.sharedInstance().getGameId(), IGGSession.currentSession.getIGGId(), iggGameItem.getId(), restriction)
                    .process(new IGGPaymentPurchaseRestrictionProcessor.IGGPaymentPurchaseRestrictionProcessResultListener() {
                        @Override
                        public void onFinished(IGGException e, int state) {
                            if(e.isOccurred()){
                                payResultListener.onFinish(-5);
                                return;
                            }

                            if(state != 0){
                                payResultListener.onFinish(-2);
                                return;
                            }

                            payInternal(iggGameItem, wxAppID, payload, payResultListener);
                        }
                    });
        }else{
            payInternal(iggGameItem, wxAppID, payload, payResultListener);
        }
    }

    public void pay(final IGGGameItem iggGameItem, final String wxAppID, final IGGPurchaseRestriction restriction, IGGPaymentPayload payload,
                    final IGGGeneralPayResultListener payResultListener) {

        // Unlike the deprecated overload, state 1 allows payment here and any other state goes
        // straight to the listener; for example, a state of 3 reaches onFinish as 3. An error in
        // the check still yields -5.
        if(restriction != null){
            new IGGPurchaseRestrictionProcessor(IGGSDKFundamental.sharedInstance().getGameId(), IGGSession.currentSession.getIGGId(), iggGameItem, restriction)
                    .process(new IGGPurchaseRestrictionProcessor.IGGPaymentPurchaseRestrictionProcessResultListener() {
                        @Override
                        public void onFinished(IGGException e, int state) {
                            if(e.isOccurred()){
                                payResultListener.onFinish(-5);
                                return;
                            }

                            if(state != 1){
                                payResultListener.onFinish(state);
                                return;
                            }

                            payInternal(iggGameItem, wxAppID, payload, payResultListener);
                        }
                    });
        }else{
            payInternal(iggGameItem, wxAppID, payload, payResultListener);
        }
    }

    private void payInternal(final IGGGameItem iggGameItem, final String wxAppID, IGGPaymentPayload payload, final IGGGeneralPayResultListener payResultListener) {
        // During compliance review no real payment is made, and the listener goes to
        // showMockPaymentDialog instead of being stored for the receiver.
        if(IGGSDKFundamental.sharedInstance().inComplianceReview()){
            LogUtils.e(TAG, "合规性审查中，进行模拟支付");
            showMockPaymentDialog(iggGameItem, payload, payResultListener);
        } else {
            wxGeneralPayResultListener = payResultListener;
            IGGWXPay iggwxPay = new IGGWXPay(activity, IGGSession.currentSession.getIGGId(), wxAppID);
            // Maps IGGWXPay's completion to the same codes the receiver uses: an exception whose
            // isNone is true gives 1, anything else gives -1. A null listener is skipped.
            final IGGPayResultListener listener = new IGGPayResultListener() {
                @Override
                public void onPayFinish(IGGException exception, IGGPayResult payResult) {
                    if (payResultListener != null) {
                        if (exception.isNone()) {
                            payResultListener.onFinish(1);
                        } else {
                            payResultListener.onFinish(-1);
                        }
                    }
                }
            };
            iggwxPay.pay(iggGameItem, payload, listener);
        }
    }

    /**
     * unregisterReceiver throws if the receiver is not registered, so a second destroy call only
     * logs the error instead of propagating it.
     */
    public void destroy() {
        try {
            activity.unregisterReceiver(receiver);
        }catch (Exception ex){
            LogUtils.e(TAG, "", ex);
        }
    }

    private class WXPayResultBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result comes in the "pay_result" bundle extra. errCode 0 maps to 1 and any other
            // value to -1; if no listener has been stored yet, the result is only logged.
            Bundle bundle = intent.getBundleExtra("pay_result");

            //产生一个返回付款信息的类
            IGGWXPay.WXPayResp resp = new IGGWXPay.WXPayResp();
            resp.fromBundle(bundle);

            LogUtils.i(TAG, "errCode:" + resp.errCode + ",errStr:" + resp.errStr + ",transaction:" + resp.transaction + ",openId:" + resp.openId);

            if(wxGeneralPayResultListener != null) {
                if(resp.errCode == 0) {
                    wxGeneralPayResultListener.onFinish(1);
                } else {
                    wxGeneralPayResultListener.onFinish(-1);
                }
            }
        }
    }
}
