/*
 * Places an Alipay order for one game item, optionally after a purchase-limit check. Both pay
 * overloads run a restriction processor when a restriction is given. They call payInternal only
 * when that check passes; otherwise they report a result code straight to the listener.
 * payInternal opens the base class's mock payment dialog while the SDK is in compliance review.
 * Otherwise it hands the item to IGGAliPay and turns the outcome into a success or failure code.
 */
package com.syvitia.sdk.payment.general_iap;

import android.app.Activity;
import android.util.Log;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseRestriction;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.general.alipay.IGGAliPay;

/***
 * 支付宝下单
 *
 */
public class IGGAlipayPayment extends IGGGeneralPayment {
    private static final String TAG = "IGGAlipayPayment";


    /**
     * @param activity   支付宝支付流程使用该activity充当参数
     */
    public IGGAlipayPayment(Activity activity) {
        // The base class keeps this activity, and both IGGAliPay and the mock dialog are built on
        // it.
        super(activity);
    }

    /**
     *
     * @param currentItem       当前购买物品
     * @param restriction       购买限制
     * @param payload           购买扩展参数
     * @param listener          支付结果
     */
    @Deprecated
    public void pay(final IGGGameItem currentItem, final IGGPaymentPurchaseRestriction restriction, final IGGPaymentPayload payload, final IGGGeneralPayResultListener listener) {
        // A null restriction skips the limit check entirely. With a restriction, the listener is
        // reached only through the processor's onFinished callback.
        if (restriction != null) {
            final IGGPaymentPurchaseRestrictionProcessor processor = new IGGPaymentPurchaseRestrictionProcessor(
                    IGGSDKFundamental.sharedInstance().getGameId(), IGGSession.currentSession.getIGGId(), currentItem.getId(), restriction
            );
            processor.process(new IGGPaymentPurchaseRestrictionProcessor.IGGPaymentPurchaseRestrictionProcessResultListener() {
                @Override
                public void onFinished(IGGException result, int flag) {
                    // With the older processor, an error maps to RestrictionCheckingFailed and any
                    // positive flag counts as a purchase limit (-2). Only a flag of zero or less
                    // with no error lets payment go ahead.
                    if (result.isOccurred()) {
                        listener.onFinish(IGGPayResultCode.IGGPaymentErrorRestrictionCheckingFailed);
                    } else if (flag > 0) {
                        listener.onFinish(IGGPayResultCode.IGGPaymentErrorPurchaseLimitation);
                    } else {
                        payInternal(currentItem, payload, listener);
                    }
                }
            });

        } else {
            payInternal(currentItem, payload, listener);
        }
    }

    /**
     *
     * @param currentItem       当前购买物品
     * @param restriction       购买限制
     * @param payload           购买扩展参数
     * @param listener          支付结果
     */
    public void pay(final IGGGameItem currentItem, final IGGPurchaseRestriction restriction, final IGGPaymentPayload payload, final IGGGeneralPayResultListener listener) {
        // A null restriction goes straight to payInternal, the same as the deprecated overload.
        if (restriction != null) {
            final IGGPurchaseRestrictionProcessor processor = new IGGPurchaseRestrictionProcessor(
                    IGGSDKFundamental.sharedInstance().getGameId(), IGGSession.currentSession.getIGGId(), currentItem, restriction
            );
            processor.process(new IGGPurchaseRestrictionProcessor.IGGPaymentPurchaseRestrictionProcessResultListener() {
                @Override
                public void onFinished(IGGException result, int code) {
                    if (result.isOccurred()) {
                        listener.onFinish(IGGPayResultCode.IGGPaymentErrorRestrictionCheckingFailed);
                    } else if (code != IGGPayResultCode.IGGPaymentPurchaseSuccess) {
                        listener.onFinish(code);
                    } else {
                        payInternal(currentItem, payload, listener);
                    }
                }
            });

        } else {
            payInternal(currentItem, payload, listener);
        }
    }

    public void destroy() {

    }

    private void payInternal(IGGGameItem item, IGGPaymentPayload payload, final IGGGeneralPayResultListener listener) {


        // In compliance review no real Alipay order is made. The mock dialog reports success,
        // cancel or failure to the same listener.
        if(IGGSDKFundamental.sharedInstance().inComplianceReview()){
            Log.e(TAG,"合规性审查中，进行模拟支付");
            showMockPaymentDialog(item,payload,listener);
            return;
        }

        // The order is made for the IGG id of the current session, read at the moment of payment.
        IGGAliPay aliPay = new IGGAliPay(activity, IGGSession.currentSession.getIGGId());
        aliPay.pay(item, payload, new IGGPayResultListener() {
            @Override
            public void onPayFinish(IGGException error, IGGPayResult result) {
                // A null listener is tolerated here, unlike in the restriction callbacks above.
                // The IGGPayResult is dropped, and only whether the error is none decides between
                // success (1) and failure (-1).
                if (listener != null) {
                    if (error.isNone()) {
                        listener.onFinish(IGGPayResultCode.IGGPaymentPurchaseSuccess);
                    } else {
                        listener.onFinish(IGGPayResultCode.IGGPaymentPurchaseFailed);
                    }
                }

            }
        });
    }
}
