package com.syvitia.sdk.payment.general_iap;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseRestriction;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.service.IGGPaymentService;

/***
 * 旧的购买限额功能, replaced by IGGPurchaseRestrictionProcessor. A monthly quota of 0 allows the
 * purchase at once; any other quota is checked with the payment server's limit state.
 */
@Deprecated
public class IGGPaymentPurchaseRestrictionProcessor {

    private String gameId;
    private String iggId;
    private Integer itemId;
    private IGGPaymentPurchaseRestriction restriction;

    public IGGPaymentPurchaseRestrictionProcessor(String gameId, String iggId, Integer itemId, IGGPaymentPurchaseRestriction restriction) {
        this.gameId = gameId;
        this.iggId = iggId;
        this.itemId = itemId;
        this.restriction = restriction;
    }

    /***
     * @param listener state 0: the purchase is allowed; 1: it is limited. An occurred error means
     *                 the state could not be fetched.
     */
    public void process(final IGGPaymentPurchaseRestrictionProcessResultListener listener) {
        if (restriction.getMonthly() == 0) {
            listener.onFinished(IGGException.noneException(), 0);
            return;
        }

        IGGPurchaseRestriction monthlyOnly = new IGGPurchaseRestriction(0.0, restriction.getMonthly());
        new IGGPaymentService().requestLimitState(iggId, gameId, itemId.intValue(), monthlyOnly, false, new IGGPaymentService.PaymentLimitStateWithPriorityListener() {
            @Override
            public void onPaymentLimitStateFinished(IGGException error, IGGPaymentLimitStateResult result) {
                if (error.isOccurred()) {
                    listener.onFinished(error, 0);
                    return;
                }
                listener.onFinished(IGGException.noneException(), result.isLimit() ? 1 : 0);
            }
        });
    }

    public interface IGGPaymentPurchaseRestrictionProcessResultListener {
        void onFinished(IGGException e, int state);
    }
}
