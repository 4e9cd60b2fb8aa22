/*
 * Common call shape for the Alipay and WeChat Pay providers, so the cashier desk can start either
 * through the same field.
 */
package com.syvitia.sdk.payment.general_iap;

import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;

public interface IGGIPay {
    void pay(IGGGameItem currentItem, IGGPaymentPayload payload, IGGPayResultListener listener);
}
