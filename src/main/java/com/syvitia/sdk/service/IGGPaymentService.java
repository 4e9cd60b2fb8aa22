/*
 * Sends the payment-server requests (limit state, Alipay order, WeChat order) as form POSTs to the
 * gateway's /pms routes, and forwards mock-purchase approval to IGGNewPaymentGateway. The
 * limit-state and Alipay calls go through post and PmsResponseHandler. That handler turns a
 * transport failure, an unreadable envelope or a non-zero error.code into one of the call's three
 * error codes; otherwise the call's onData reads "data" into a Runnable that calls the listener.
 * The WeChat call parses its own envelope and reports business errors as data with a
 * none-exception. Both paths share secondaryCodeOf to classify transport failures.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGPaymentLimitStateResult;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.service.IGGDeviceInfoHeaderDelegate;
import com.syvitia.sdk.payment.service.IGGNewPaymentGateway;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The payment server (PMS) calls of the general payments: Alipay and WeChat orders, the purchase
 * limit state and the approval of mock purchases. Every listener is called on the main thread with a
 * non-null exception (none on success).
 */
public class IGGPaymentService {
    private static final String TAG = "IGGPaymentService";

    private static final String ROUTE_ALIPAY_ORDER = "/alipay/order";
    private static final String ROUTE_WECHAT_ORDER = "/wechat/order";
    private static final String ROUTE_LIMIT_STATE = "/limit/state";

    /**
     * Each call has its own codes for request failed, business error and data error; the WeChat
     * call has only a request-failed code because its business errors reach the listener as data.
     */
    private static final String ALIPAY_ORDER_REQUEST_FAILED = "120711";
    private static final String ALIPAY_ORDER_BUSINESS_ERROR = "120712";
    private static final String ALIPAY_ORDER_DATA_ERROR = "120713";
    private static final String WECHAT_ORDER_REQUEST_FAILED = "120811";
    private static final String LIMIT_STATE_REQUEST_FAILED = "121001";
    private static final String LIMIT_STATE_BUSINESS_ERROR = "121002";
    private static final String LIMIT_STATE_DATA_ERROR = "121003";

    /**
     * One IGGService serves every call of this instance; each call passes a fresh
     * IGGDeviceInfoHeaderDelegate.
     */
    private final IGGService service = new IGGService();

    /**
     * Approves a mock purchase during compliance review; walletId is the review wallet ("code").
     */
    public void getApprovalAppNotify(String walletId, String iggId, String itemId, String quantity, String currency, String payload,
                                     final ApprovalAppNotifyListener listener) {
        // A new gateway is made per call, and its exception is handed to this class's listener
        // unchanged.
        new IGGNewPaymentGateway().getApprovalAppNotify(walletId, iggId, itemId, quantity, currency, payload,
                new IGGNewPaymentGateway.ApprovalAppNotifyListener() {
                    @Override
                    public void onComplete(IGGException e) {
                        listener.onComplete(e);
                    }
                });
    }

    /**
     * Asks whether the user may buy the item under the restriction. acceleratedRoute marks the
     * high-priority retry.
     */
    public void requestLimitState(String iggId, String gameId, int itemId, IGGPurchaseRestriction restriction, boolean acceleratedRoute,
                                  final PaymentLimitStateWithPriorityListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u_id", iggId);
        params.put("game_id", gameId);
        // Numbers go out as text: itemId 42 becomes "42", and the restriction's single and monthly
        // values are converted the same way.
        params.put("item_id", itemId + "");
        params.put("single", restriction.getSingle() + "");
        params.put("monthly", restriction.getMonthly() + "");
        params.put("priority", acceleratedRoute ? "accelerated" : "normal");

        post(ROUTE_LIMIT_STATE, params, new PmsResponseHandler(LIMIT_STATE_REQUEST_FAILED, LIMIT_STATE_BUSINESS_ERROR, LIMIT_STATE_DATA_ERROR) {
            @Override
            protected Runnable onData(JSONObject data) throws Exception {
                // getBoolean throws when is_limit is missing or not a boolean, which handle turns
                // into 121003. optString gives "" for a missing limitation, so that case reaches
                // fromServerName instead of failing.
                boolean isLimit = data.getBoolean("is_limit");
                IGGPaymentLimitStateResult.IGGPaymentPurchaseLimitation limitation =
                        IGGPaymentLimitStateResult.IGGPaymentPurchaseLimitation.fromServerName(data.optString("limitation"));
                final IGGPaymentLimitStateResult result = new IGGPaymentLimitStateResult(isLimit, limitation);
                // The result is built before the Runnable, so every parse failure happens inside
                // onData and the listener is called once, either with the result or with the
                // error.
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onPaymentLimitStateFinished(IGGException.noneException(), result);
                    }
                };
            }

            @Override
            protected void onError(IGGException e) {
                // A failed limit-state call always passes a null result.
                listener.onPaymentLimitStateFinished(e, null);
            }
        });
    }

    /**
     * Asks for an Alipay order: the answer gives the order number, the signature of orderParam with
     * the order number and notify URL in place of its placeholders, and that notify URL.
     */
    public void getAlipayOrder(String iggId, String itemId, String subject, String price, String count, String orderParam,
                               String gatewayPayload, final PaymentOrdersNoListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u_id", iggId);
        params.put("game_id", IGGSDKFundamental.sharedInstance().getGameId());
        params.put("item_id", itemId);
        params.put("subject", subject);
        params.put("price", price);
        params.put("count", count);
        params.put("order_param", orderParam);
        params.put("payload", gatewayPayload);

        post(ROUTE_ALIPAY_ORDER, params, new PmsResponseHandler(ALIPAY_ORDER_REQUEST_FAILED, ALIPAY_ORDER_BUSINESS_ERROR, ALIPAY_ORDER_DATA_ERROR) {
            @Override
            protected Runnable onData(JSONObject data) throws Exception {
                // All three fields are required; a missing one throws, and handle reports 120713
                // instead of a partial order.
                final String orderNo = data.getString("order_no");
                final String sign = data.getString("sign");
                final String notifyUrl = data.getString("notify_url");
                return new Runnable() {
                    @Override
                    public void run() {
                        listener.onPaymentOrdersNoLoadFinished(IGGException.noneException(), orderNo, sign, notifyUrl);
                    }
                };
            }

            @Override
            protected void onError(IGGException e) {
                listener.onPaymentOrdersNoLoadFinished(e, null, null, null);
            }
        });
    }

    /**
     * Asks for a WeChat prepay order. A request failure gives an occurred exception. Otherwise
     * isSuccess tells whether the server's code was 0, and responseString is the flat JSON the
     * caller reads: the order's "data" on success, the "error" object (with "code") on a business
     * error, or the raw body when it is not the server's JSON.
     */
    public void getWeChatOrder(String iggId, String itemId, String itemName, String price, String count, String gatewayPayload,
                               final PaymentAdvanceOrderDataListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("u_id", iggId);
        params.put("game_id", IGGSDKFundamental.sharedInstance().getGameId());
        params.put("item_id", itemId);
        params.put("item_name", itemName);
        params.put("price", price);
        params.put("count", count);
        params.put("payload", gatewayPayload);

        service.postRequest(pmsUrl(ROUTE_WECHAT_ORDER), params, new IGGDeviceInfoHeaderDelegate(), new IService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer code, String result) {
                // A transport failure with code 3000 becomes 120811 with secondary "32", and the
                // transport exception is kept as the underlying exception.
                if (exception.isOccurred()) {
                    listener.onPaymentLoadDataFinished(
                            IGGException.exception(WECHAT_ORDER_REQUEST_FAILED, secondaryCodeOf(exception)).underlyingException(exception), false, null);
                    return;
                }

                boolean isSuccess;
                String responseString;
                try {
                    JSONObject json = new JSONObject(result);
                    // getJSONObject throws when "error" is absent, so a body without the envelope
                    // falls into the catch below.
                    JSONObject error = json.getJSONObject("error");
                    isSuccess = error.getInt("code") == 0;
                    if (isSuccess) {
                        JSONObject data = json.optJSONObject("data");
                        // A success without a "data" object gives an empty string, not null.
                        responseString = data == null ? "" : data.toString();
                    } else {
                        responseString = error.toString();
                    }
                } catch (Exception e) {
                    // Unparsable answers are not errors here: isSuccess is false and the caller
                    // receives the raw body.
                    LogUtils.e(TAG, "", e);
                    isSuccess = false;
                    responseString = result;
                }
                // The exception is a none-exception on every path past the transport check, so
                // callers must use isSuccess to tell success from a business error.
                listener.onPaymentLoadDataFinished(IGGException.noneException(), isSuccess, responseString);
            }
        });
    }

    private static String pmsUrl(String route) {
        // The route is appended after "/pms" to the gateway base, so ROUTE_LIMIT_STATE yields the
        // base followed by "/pms/limit/state".
        return IGGURLHelper.gateway() + "/pms" + route;
    }

    private void post(String route, Map<String, String> params, final PmsResponseHandler handler) {
        service.postRequest(pmsUrl(route), params, new IGGDeviceInfoHeaderDelegate(), new IService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer code, String result) {
                // The transport code argument is not used; handle works from the exception and the
                // body alone.
                handler.handle(exception, result);
            }
        });
    }

    /**
     * Transport codes 3000, 4000 and 6000 are network failures ("32"); the rest is bad remote data ("20").
     */
    private static String secondaryCodeOf(IGGException transportException) {
        try {
            // 4000 gives "32" and 5000 gives "20". If getCodeInteger throws, for example on a code
            // that is not a number, the catch also gives "20".
            int code = transportException.getCodeInteger();
            return code == 3000 || code == 4000 || code == 6000 ? "32" : "20";
        } catch (Exception e) {
            return "20";
        }
    }

    /**
     * Reads the envelope {"error":{"code":n},"data":{...}}: code 0 hands "data" on; a non-zero code
     * is a business error; a failed request or unreadable data becomes the call's own error codes.
     */
    public static abstract class PmsResponseHandler {
        private final String requestFailedCode;
        private final String businessErrorCode;
        private final String dataErrorCode;

        public PmsResponseHandler(String requestFailedCode, String businessErrorCode, String dataErrorCode) {
            this.requestFailedCode = requestFailedCode;
            this.businessErrorCode = businessErrorCode;
            this.dataErrorCode = dataErrorCode;
        }

        /**
         * Reads "data" and returns the call of the listener; a throw here is a data error.
         */
        protected abstract Runnable onData(JSONObject data) throws Exception;

        protected abstract void onError(IGGException e);

        /**
         * The checks run in a fixed order: transport failure, envelope parse, business code, then
         * onData. Each failure calls onError once and returns.
         */
        public void handle(IGGException exception, String result) {
            if (exception.isOccurred()) {
                onError(IGGException.exception(requestFailedCode, secondaryCodeOf(exception)).underlyingException(exception));
                return;
            }

            int errorCode;
            JSONObject data;
            try {
                JSONObject json = new JSONObject(result);
                // A missing error.code throws and becomes a data error. "data" is read with
                // optJSONObject, so it may be null; if onData then reads from it, the
                // NullPointerException is caught below as a data error.
                errorCode = json.getJSONObject("error").getInt("code");
                data = json.optJSONObject("data");
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
                // The tertiary code 5001 is the same number HTTPClient uses for a body without an
                // envelope.
                onError(IGGExceptionUtils.instantiatedIGGException(dataErrorCode, "20", 5001));
                return;
            }

            if (errorCode != 0) {
                // The server's code becomes the tertiary code: error.code 17 on the limit route
                // gives 121002 with secondary "10" and 17.
                onError(IGGExceptionUtils.instantiatedIGGException(businessErrorCode, "10", errorCode));
                return;
            }

            Runnable delivery;
            try {
                // Only onData runs inside the try. The listener is called through delivery.run()
                // after it, so an exception thrown by the listener is not reported as a data error
                // or followed by onError.
                delivery = onData(data);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
                onError(IGGExceptionUtils.instantiatedIGGException(dataErrorCode, "20", 5001));
                return;
            }
            delivery.run();
        }
    }

    public interface ApprovalAppNotifyListener {
        void onComplete(IGGException error);
    }

    /**
     * result is non-null only when error is a none-exception.
     */
    public interface PaymentLimitStateWithPriorityListener {
        void onPaymentLimitStateFinished(IGGException error, IGGPaymentLimitStateResult result);
    }

    public interface PaymentOrdersNoListener {
        /**
         * On failure orderNo, sign and serverNotifyUrl are all null.
         */
        void onPaymentOrdersNoLoadFinished(IGGException e, String orderNo, String sign, String serverNotifyUrl);
    }

    public interface PaymentAdvanceOrderDataListener {
        void onPaymentLoadDataFinished(IGGException e, boolean isSuccess, String responseString);
    }
}
