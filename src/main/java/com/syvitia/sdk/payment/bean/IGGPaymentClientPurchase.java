package com.syvitia.sdk.payment.bean;

/**
 * One purchase the payment server holds for the client and the client has not consumed yet, as
 * IGGTransactionQuerier reports it.
 */
public class IGGPaymentClientPurchase {
    public final String orderId;
    public final String itemId;
    public final String payload;

    public IGGPaymentClientPurchase(String orderId, String itemId, String payload) {
        this.orderId = orderId;
        this.itemId = itemId;
        this.payload = payload;
    }
}
