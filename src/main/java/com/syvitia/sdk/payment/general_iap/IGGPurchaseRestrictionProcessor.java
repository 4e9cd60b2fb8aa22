/*
 * Decides whether a purchase of one item is allowed under its restriction and reports the decision
 * as an IGGPayResultCode through a listener. Local checks on the single and monthly limits can
 * answer at once without a request. Otherwise the payment service is asked for the limit state. If
 * that request fails, it is retried once at high priority, and a second failure ends with
 * RestrictionCheckingFailed. The server answer is then mapped onto the user, device or month quota
 * codes.
 */
package com.syvitia.sdk.payment.general_iap;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.service.IGGPaymentService;

/***
 * 购买限额功能
 */
public class IGGPurchaseRestrictionProcessor {

    private String gameId;
    private String iggId;
    private IGGGameItem currentItem;
    private IGGPurchaseRestriction restriction;

    /**
     * The processor holds one item and restriction; process uses them for a single check.
     */
    public IGGPurchaseRestrictionProcessor(String gameId, String iggId, IGGGameItem currentItem, IGGPurchaseRestriction restriction) {
        this.gameId = gameId;
        this.iggId = iggId;
        this.currentItem = currentItem;
        this.restriction = restriction;
    }

    /***
     * @param listener 结果回调Code在IGGPayResultCode中定义，除了IGGPaymentPurchaseSuccess，其余为不可用情况
     */
    public void process(final IGGPaymentPurchaseRestrictionProcessResultListener listener) {


        // A single limit of 0.0 means no single-purchase cap. Otherwise, a limit of 10.0 against a
        // USD price of 12.99 gives -9 at once.
        if (0.0 != restriction.getSingle() && restriction.getSingle() < currentItem.getPurchase().getUSDPrice()) {
            listener.onFinished(IGGException.noneException(), IGGPayResultCode.IGGPaymentErrorPurchaseLimitationForRunOutOfSingleQuota);
            return;
        }

        // A monthly value of -1 is treated as an exhausted month quota (-10) without asking the
        // server.
        if (-1 == restriction.getMonthly()) {
            listener.onFinished(IGGException.noneException(), IGGPayResultCode.IGGPaymentErrorPurchaseLimitationForRunOutOfMonthQuota);
            return;
        }

        //对于0的限购值为不限购
        if (0 == restriction.getMonthly()) {
            // Success here comes without any server request.
            listener.onFinished(IGGException.noneException(), IGGPayResultCode.IGGPaymentPurchaseSuccess);
            return;
        }

        final IGGPaymentService service = new IGGPaymentService();
        // The first request goes out with the priority flag false; its error is not passed to the
        // listener but triggers the retry.
        service.requestLimitState(iggId, gameId, currentItem.getId().intValue(), restriction, false, new IGGPaymentService.PaymentLimitStateWithPriorityListener() {
            @Override
            public void onPaymentLimitStateFinished(IGGException error, IGGPaymentLimitStateResult result) {
                if (error.isOccurred()) {
                    queryUserLimitationWithAcceleratedRoute(listener);
                    return;
                }

                processorUserLimitationResponse(result, listener);
            }
        });
    }

    /***
     * 如果获取限购状态失败或出现异常，则会执行该方法为超高优先级请求数据
     * @param listener
     */
    private void queryUserLimitationWithAcceleratedRoute(final IGGPaymentPurchaseRestrictionProcessResultListener listener) {
        final IGGPaymentService service = new IGGPaymentService();
        service.requestLimitState(iggId, gameId, currentItem.getId().intValue(), restriction, true, new IGGPaymentService.PaymentLimitStateWithPriorityListener() {
            @Override
            public void onPaymentLimitStateFinished(IGGException error, IGGPaymentLimitStateResult result) {
                if (error.isOccurred()) {
                    listener.onFinished(error, IGGPayResultCode.IGGPaymentErrorRestrictionCheckingFailed);
                    return;
                }
                processorUserLimitationResponse(result, listener);
            }
        });
    }

    /**
     * Starts from Success, so a result that is not limited, or one with an unmapped limitation,
     * lets the purchase go ahead.
     */
    private void processorUserLimitationResponse(IGGPaymentLimitStateResult result, IGGPaymentPurchaseRestrictionProcessResultListener listener) {
        int code = IGGPayResultCode.IGGPaymentPurchaseSuccess;
        if (result.isLimit()) {
            switch (result.getLimitation()) {
                case IGGPaymentPurchaseLimitationUser:
                    code = IGGPayResultCode.IGGPaymentErrorPurchaseLimitationForUser;
                    break;
                case IGGPaymentPurchaseLimitationDevice:
                    code = IGGPayResultCode.IGGPaymentErrorPurchaseLimitationForDevice;
                    break;
                case IGGPaymentPurchaseLimitationRunOutOfQuota:
                    // The server's run-out-of-quota state is reported as the month quota code
                    // (-10), the same as a local monthly value of -1.
                    code = IGGPayResultCode.IGGPaymentErrorPurchaseLimitationForRunOutOfMonthQuota;
                    break;
                default:
                    break;
            }
        }
        // The error is always none here; only the code carries the decision.
        listener.onFinished(IGGException.noneException(), code);
    }

    /**
     * The callback receives an error, which is none except after a failed retry, and a code; any
     * code other than IGGPaymentPurchaseSuccess blocks the purchase.
     */
    public interface IGGPaymentPurchaseRestrictionProcessResultListener {
        void onFinished(IGGException error, int code);
    }
}
