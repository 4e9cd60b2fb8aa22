/*
 * Builds a GET request from the current session's IGG id, the game id and the payment type, sends
 * it through IGGService with the device headers from IGGDeviceInfoHeaderDelegate, and turns the
 * reply's purchases array into IGGPaymentClientPurchase objects for the listener. The no-session
 * path and onError both call the listener with an error and an empty list, not null. destroy only
 * sets a flag that query and the reply callback both check, and nothing shown resets it.
 */
package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.service.IGGDeviceInfoHeaderDelegate;
import com.syvitia.sdk.service.IGGPaymentService;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGURLHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the payment server for the current user's purchases that the client has not consumed yet
 * (GET <gateway>/pms/purchase/unconsumed). After destroy, answers still in flight are dropped.
 */
public class IGGTransactionQuerier {
    private static final String ROUTE = "/purchase/unconsumed";

    /**
     * Passed with IGGException.exception when there is no session; the other three codes go to
     * PmsResponseHandler as its failure codes.
     */
    private static final String NO_SESSION_CODE = "121101";
    private static final String REQUEST_FAILED_CODE = "121102";
    private static final String BUSINESS_ERROR_CODE = "121103";
    private static final String DATA_ERROR_CODE = "121104";

    private final IGGSDKConstant.PaymentType paymentType;
    private final IGGService service = new IGGService();
    /**
     * Volatile because destroy may run on another thread than the one delivering the reply, and
     * the flag must be seen there at once.
     */
    private volatile boolean destroyed = false;

    public IGGTransactionQuerier(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public void query(final IGGQueryTransactionListener listener) {
        // A query after destroy returns without ever calling the listener, not even with an error.
        if (destroyed) {
            return;
        }
        IGGSession session = IGGSession.currentSession;
        if (session == null) {
            // The listener is called synchronously here, before query returns, so callers must be
            // ready for that.
            listener.onQueriedFinish(IGGException.exception(NO_SESSION_CODE, "10"), Collections.<IGGPaymentClientPurchase>emptyList());
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("u_id", session.getIGGId());
        params.put("game_id", IGGSDKFundamental.sharedInstance().getGameId());
        params.put("payment_type", paymentType.getName());

        // The full URL is the gateway plus "/pms" plus ROUTE, and the request is a GET with the
        // three params.
        service.getRequest(IGGURLHelper.gateway() + "/pms" + ROUTE, params, new IGGDeviceInfoHeaderDelegate(), new IService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer code, String result) {
                if (destroyed) {
                    return;
                }
                new IGGPaymentService.PmsResponseHandler(REQUEST_FAILED_CODE, BUSINESS_ERROR_CODE, DATA_ERROR_CODE) {
                    @Override
                    protected Runnable onData(JSONObject data) throws Exception {
                        final List<IGGPaymentClientPurchase> purchases = new ArrayList<IGGPaymentClientPurchase>();
                        JSONArray list = data.getJSONArray("purchases");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);
                            // order_no and item_id are read with getString, which throws when
                            // either is missing; payload uses optString and becomes an empty
                            // string when absent.
                            purchases.add(new IGGPaymentClientPurchase(item.getString("order_no"), item.getString("item_id"), item.optString("payload")));
                        }
                        // Success is reported only when the handler runs this Runnable, not from
                        // inside onData itself.
                        return new Runnable() {
                            @Override
                            public void run() {
                                listener.onQueriedFinish(IGGException.noneException(), purchases);
                            }
                        };
                    }

                    @Override
                    protected void onError(IGGException e) {
                        // The list stays empty, so a caller can read purchases without a null
                        // check even on failure.
                        listener.onQueriedFinish(e, Collections.<IGGPaymentClientPurchase>emptyList());
                    }
                }.handle(exception, result);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public interface IGGQueryTransactionListener {
        void onQueriedFinish(IGGException e, List<IGGPaymentClientPurchase> purchases);
    }
}
