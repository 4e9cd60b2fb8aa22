package com.syvitia.sdk.payment.general_iap;

import com.syvitia.sdk.error.IGGException;

/**
 * Result of one Alipay or WeChat Pay attempt: a none exception means paid. payResult may be null.
 */
public interface IGGPayResultListener {
    void onPayFinish(IGGException exception, IGGPayResult payResult);
}
