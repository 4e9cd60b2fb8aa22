/*
 * Sends payment-service requests for subscriptions and approval notices and turns the replies into
 * listener callbacks. Each public method fills a parameter map and builds an IGGServiceRequest
 * against a PMS route with device-info headers. It then sends the request through a new
 * IGGServiceCall built from the SDK's game id and secret key. Replies pass through
 * IGGServiceRequestFinishListenerWrapper, which reads error.code from the JSON body and dispatches
 * to onSuccess when it is 0, to onBusinessError otherwise, and to onFail for transport errors or
 * unreadable JSON. The subscription methods report an IGGException, a result and, for business
 * errors only, a retry profile; the approval notice runs its whole request on NetworkExcutor.
 */
package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.network.NetworkExcutor;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.syvitia.sdk.service.request.cgi.IGGServiceRequest;
import com.syvitia.sdk.service.request.prefixe.IGGServiceCall;
import com.syvitia.sdk.utils.common.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilderManager;
import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IGGNewPaymentGateway {
    private static final String TAG = "IGGNewPaymentGateway";


    /**
     * Filled only from the error.retryable and error.retry_interval fields of a business-error
     * reply. Every other outcome passes null instead of a profile.
     */
    public static class IGGRequestRetryProfile{
        public boolean isRetryable;
        public int retryInterval;
    }


    /**
     * Shared by all three requests; getHeaders is called anew each time a request is built.
     */
    private HTTPRequestHeadersDelegate headerDelegate = new IGGDeviceInfoHeaderDelegate();


    public static enum IGGNotifySubscriptionResultState{
        SUCCESS,
        FAIL
    }

    /**
     * IGGID is set only on a normal success. The 120413 business error also counts as SUCCESS but
     * leaves IGGID null.
     */
    public static class IGGNotifySubscriptionResult{
        public IGGNotifySubscriptionResultState state;
        public String IGGID;

        public boolean isSuccess(){
            return state == IGGNotifySubscriptionResultState.SUCCESS;
        }
    }


    public interface IGGSubscriptionNotifiedListener{
        void onResult(IGGException e, IGGNotifySubscriptionResult result, IGGRequestRetryProfile requestRetryProfile);
    }

    public interface IGGSubscriptionAvailableListener{
        void onResult(IGGException e, boolean isAvailable, IGGRequestRetryProfile requestRetryProfile);
    }


    public void notifySubscription(IGGSDKConstant.PaymentType paymentType, String u_id, String prevIGGID, String game_id,
                                   String signed_data, String signature, String transaction_id, String payload, final IGGSubscriptionNotifiedListener listener){
        Map<String, String> params = new HashMap<String, String>();
        params.put("u_name", prevIGGID);
        params.put("signed_data", signed_data);
        params.put("signature", signature);
        params.put("payload", payload);
        params.put("payment_type", paymentType.getName());

        // u_id, game_id and transaction_id go into the route's query string, while the other
        // values are sent as POST parameters. For example, u_id "5", game_id "7" and
        // transaction_id "t1" give "/Android/Sub/notify?u_id=5&game_id=7&transaction_id=t1". The
        // previous id is sent as u_name.
        String routeCode = "/Android/Sub/notify" + "?u_id=" + u_id + "&game_id=" + game_id + "&transaction_id=" + transaction_id;

        IGGServiceRequest.Builder iggServiceRequestBuilder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                        IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.PMS, routeCode))
                .heads(headerDelegate.getHeaders())
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequestFinishListenerWrapper() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            IGGNotifySubscriptionResult result = new IGGNotifySubscriptionResult();
                            result.state = IGGNotifySubscriptionResultState.SUCCESS;
                            // The id returned in data.u_id becomes the result's IGGID. If data or
                            // u_id is missing, the catch reports failure with code "120503" and
                            // module code 5001 instead.
                            result.IGGID = jsonObject.getJSONObject("data").getString("u_id");
                            listener.onResult(IGGException.noneException(), result, null);
                        }catch (Exception ex){
                            onFail("120503", 5001);
                        }
                    }

                    @Override
                    public void onBusinessError(int errorCode, JSONObject jsonObject) {
                        try {
                            IGGNotifySubscriptionResult result = new IGGNotifySubscriptionResult();
                            // Business error 120413 is reported as a success with no exception and
                            // no retry profile, so callers see it as a normal notify except that
                            // IGGID is null.
                            if (errorCode == 120413) {
                                result.state = IGGNotifySubscriptionResultState.SUCCESS;
                                listener.onResult(IGGException.noneException(), result, null);
                            } else {
                                result.state = IGGNotifySubscriptionResultState.FAIL;
                                // Other business errors carry the server's retry hint, and the
                                // IGGException is built from "120504", "20" and the business code.
                                // If the error object lacks retryable or retry_interval, the catch
                                // turns the reply into a "120503"/5001 failure.
                                IGGRequestRetryProfile requestRetryProfile = new IGGRequestRetryProfile();
                                requestRetryProfile.isRetryable = jsonObject.getJSONObject("error").getBoolean("retryable");
                                requestRetryProfile.retryInterval = jsonObject.getJSONObject("error").getInt("retry_interval");
                                listener.onResult(IGGExceptionUtils.instantiatedIGGException(
                                        "120504",
                                        "20",
                                        errorCode),
                                        result, requestRetryProfile);
                            }
                        } catch (Exception ex){
                            LogUtils.e(TAG, "", ex);
                            onFail("120503", 5001);
                        }
                    }

                    @Override
                    public void onFail(int httpCode) {
                        onFail("120502" ,httpCode);
                    }

                    // This overload is private to this listener and shared by all failure paths,
                    // so each one reports a FAIL result with no retry profile.
                    private void onFail(String errorCode, int moduleCode){
                        IGGNotifySubscriptionResult result = new IGGNotifySubscriptionResult();
                        result.state = IGGNotifySubscriptionResultState.FAIL;
                        listener.onResult(IGGExceptionUtils.instantiatedIGGException(
                                errorCode,
                                "20",
                                moduleCode),
                                result, null);
                    }
                });


        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey())
                .call(iggServiceRequestBuilder.build(), null);
    }

    /**
     * Sends the user, game and product ids as GET parameters. Every failure reports isAvailable as
     * false, so callers must check the exception before trusting a false.
     */
    public void isSubscriptionAvailable(String u_id, String game_id, String product_id, final IGGSubscriptionAvailableListener listener){
        Map<String, String> params = new HashMap<String, String>();
        params.put("u_id", u_id);
        params.put("game_id", game_id);
        params.put("product_id", product_id);

        IGGServiceRequest.Builder iggServiceRequestBuilder = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                        IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.PMS, "/Trade/App/isSubscriptionAvailable"))
                .heads(headerDelegate.getHeaders())
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequestFinishListenerWrapper() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            // is_available must be a boolean under data; a missing or wrongly
                            // typed field becomes the "120603"/5001 format error.
                            boolean isAvailable = jsonObject.getJSONObject("data").getBoolean("is_available");
                            listener.onResult(IGGException.noneException(), isAvailable, null);

                        } catch (Exception ex){
                            LogUtils.e(TAG, "", ex);
                            remoteDataFormatErrorCallback();
                        }
                    }

                    @Override
                    public void onBusinessError(int errorCode, JSONObject jsonObject) {
                        try {
                            // Business errors here use group "10" instead of "20" and carry the
                            // retry profile. As in notifySubscription, missing retry fields fall
                            // back to the format error.
                            IGGRequestRetryProfile requestRetryProfile = new IGGRequestRetryProfile();
                            requestRetryProfile.isRetryable = jsonObject.getJSONObject("error").getBoolean("retryable");
                            requestRetryProfile.retryInterval = jsonObject.getJSONObject("error").getInt("retry_interval");
                            listener.onResult(IGGExceptionUtils.instantiatedIGGException(
                                    "120604",
                                    "10",
                                    errorCode),
                                    false, requestRetryProfile);
                        } catch (Exception ex){
                            LogUtils.e(TAG, "", ex);
                            remoteDataFormatErrorCallback();
                        }
                    }

                    @Override
                    public void onFail(int httpCode) {
                        // "120602" marks a transport failure or an unreadable body, paired with
                        // the wrapper's module code.
                        onFail("120602" ,httpCode);
                    }

                    private void remoteDataFormatErrorCallback() {
                        listener.onResult(IGGExceptionUtils.instantiatedIGGException(
                                "120603",
                                "20",
                                5001),
                                false, null);
                    }

                    private void onFail(String errorCode, int moduleCode){
                        listener.onResult(IGGExceptionUtils.instantiatedIGGException(
                                errorCode,
                                "20",
                                moduleCode),
                                false, null);
                    }
                });


        new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey())
                .call(iggServiceRequestBuilder.build(), null);
    }

    //添加审核中接口,通知业务服审核状态
    public void getApprovalAppNotify(final String code, final String iggId, final String itemId, final String quantity, final String currency, final String payload, final ApprovalAppNotifyListener listener){
        // The whole build and send runs as a Runnable on NetworkExcutor, so this method returns at
        // once and the game id is read only when the task runs.
        NetworkExcutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                final String gameId =  IGGSDKFundamental.sharedInstance().getGameId();
                Map<String, String> params = new HashMap<String, String>();
                params.put("code", code);
                params.put("u_id", iggId);
                params.put("game_id",gameId);
                params.put("item_id", itemId);
                params.put("quantity", quantity);
                params.put("currency",currency);
                params.put("payload", payload);


                IGGServiceRequest.Builder iggServiceRequestBuilder = new IGGServiceRequest.Builder()
                        .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
                                IGGSDKFundamental.sharedInstance().getApplication(), IGGRuleType.PMS, "/approval/app/notify"))
                        .heads(headerDelegate.getHeaders())
                        .parameters(params)
                        .method(IGGServiceRequest.RequestMethod.POST)
                        .requestFinishListener(new IGGServiceRequestFinishListenerWrapper() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // Any reply whose error.code is 0 counts as success; the body is
                                // not read further.
                                listener.onComplete(IGGException.noneException());
                            }

                            @Override
                            public void onBusinessError(int errorCode, JSONObject jsonObject) {
                                // Business failures and transport failures are both passed as
                                // IGGException.exception with the numeric code as a string. For
                                // example, business code 120413 becomes "120413", so the listener
                                // can't tell the two kinds apart by type.
                                listener.onComplete(IGGException.exception(errorCode+""));
                            }

                            @Override
                            public void onFail(int httpCode) {
                                listener.onComplete(IGGException.exception(httpCode+""));
                            }

                        });

                new IGGServiceCall(IGGSDKFundamental.sharedInstance().getApplication(), IGGSDKFundamental.sharedInstance().getGameId(), IGGSDKFundamental.sharedInstance().getSecretKey())
                        .call(iggServiceRequestBuilder.build(), null);

            }
        });
    }
    public interface ApprovalAppNotifyListener{
        void onComplete(IGGException e);
    }


    /**
     * 自实现的request callback, 用于处理复杂的request逻辑, 比如一段逻辑需要处理 onSuccess, onFail及onBusinessError.
     */
    private static abstract class IGGServiceRequestFinishListenerWrapper implements IGGServiceRequest.IGGServiceRequestFinishListener{
        private static final String TAG = "RFListenerWrapper";

        public abstract void onSuccess(JSONObject jsonObject);

        public abstract void onBusinessError(int errorCode, JSONObject jsonObject);

        /**
         * Receives 5001 when the reply can't be parsed; otherwise it gets the exception's integer
         * code, or 0 if that code can't be read.
         */
        public abstract void onFail(int moduleErrorCode);

        @Override
        public void onFinished(IGGException exception, String data) {
            // A body without error.code, such as {"data":{}}, throws in getInt and becomes
            // onFail(5001). The try also covers the onSuccess and onBusinessError calls, so an
            // exception thrown by a subclass handler ends up as onFail(5001) as well.
            if(!exception.isOccurred()){
                try {
                    JSONObject json = new JSONObject(data);
                    int errorCode =json.getJSONObject("error").getInt("code");
                    if (errorCode == 0){
                        onSuccess(json);
                    }else{
                        onBusinessError(errorCode, json);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                    onFail(5001);
                }
            }else{
                // Starts at 0 so that, when getCodeInteger throws, onFail still runs with 0 as its
                // code.
                int errCode = 0;

                try{
                    errCode = exception.getCodeInteger();
                } catch (Exception e){
                    LogUtils.e(TAG, "", e);
                }
                onFail(errCode);
            }
        }
    }
}
