package com.syvitia.sdk.payment.general_iap;

/**
 * Final result of a purchase; code is an IGGPayResultCode value.
 */
public interface IGGGeneralPayResultListener {
    void onFinish(int code);
}
