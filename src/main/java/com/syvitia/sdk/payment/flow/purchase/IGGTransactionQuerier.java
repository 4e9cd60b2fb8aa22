package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.service.IGGDeviceInfoHeaderDelegate;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.LogUtils;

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
    private static final String TAG = "IGGTransactionQuerier";
    private static final String ROUTE = "/purchase/unconsumed";

    private static final String NO_SESSION_CODE = "121101";
    private static final String REQUEST_FAILED_CODE = "121102";
    private static final String BUSINESS_ERROR_CODE = "121103";
    private static final String DATA_ERROR_CODE = "121104";

    private final IGGSDKConstant.PaymentType paymentType;
    private final IGGService service = new IGGService();
    private volatile boolean destroyed = false;

    public IGGTransactionQuerier(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public void query(final IGGQueryTransactionListener listener) {
        if (destroyed) {
            return;
        }
        IGGSession session = IGGSession.currentSession;
        if (session == null) {
            listener.onQueriedFinish(IGGException.exception(NO_SESSION_CODE, "10"), Collections.<IGGPaymentClientPurchase>emptyList());
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("u_id", session.getIGGId());
        params.put("game_id", IGGSDKFundamental.sharedInstance().getGameId());
        params.put("payment_type", paymentType.getName());

        service.getRequest(IGGURLHelper.gateway() + "/pms" + ROUTE, params, new IGGDeviceInfoHeaderDelegate(), new IService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer code, String result) {
                if (destroyed) {
                    return;
                }
                if (exception.isOccurred()) {
                    listener.onQueriedFinish(IGGException.exception(REQUEST_FAILED_CODE, secondaryCodeOf(exception)).underlyingException(exception),
                            Collections.<IGGPaymentClientPurchase>emptyList());
                    return;
                }

                int errorCode;
                List<IGGPaymentClientPurchase> purchases = new ArrayList<IGGPaymentClientPurchase>();
                try {
                    JSONObject json = new JSONObject(result);
                    errorCode = json.getJSONObject("error").getInt("code");
                    if (errorCode == 0) {
                        JSONArray list = json.getJSONObject("data").getJSONArray("purchases");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);
                            purchases.add(new IGGPaymentClientPurchase(item.getString("order_no"), item.getString("item_id"), item.optString("payload")));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                    listener.onQueriedFinish(IGGExceptionUtils.instantiatedIGGException(DATA_ERROR_CODE, "20", 5001),
                            Collections.<IGGPaymentClientPurchase>emptyList());
                    return;
                }

                if (errorCode != 0) {
                    listener.onQueriedFinish(IGGExceptionUtils.instantiatedIGGException(BUSINESS_ERROR_CODE, "10", errorCode),
                            Collections.<IGGPaymentClientPurchase>emptyList());
                    return;
                }
                listener.onQueriedFinish(IGGException.noneException(), purchases);
            }
        });
    }

    /**
     * Transport codes 3000, 4000 and 6000 are network failures ("32"); the rest is bad remote data ("20").
     */
    private static String secondaryCodeOf(IGGException transportException) {
        try {
            int code = transportException.getCodeInteger();
            return code == 3000 || code == 4000 || code == 6000 ? "32" : "20";
        } catch (Exception e) {
            return "20";
        }
    }

    public void destroy() {
        destroyed = true;
    }

    public interface IGGQueryTransactionListener {
        void onQueriedFinish(IGGException e, List<IGGPaymentClientPurchase> purchases);
    }
}
