package com.syvitia.sdk.payment.bean;

/**
 * The old restriction model, used by the deprecated pay overloads: only a monthly purchase quota,
 * 0 for none; any other value is checked with the payment server.
 */
public class IGGPaymentPurchaseRestriction {
    private final int monthly;

    public IGGPaymentPurchaseRestriction(int monthly) {
        this.monthly = monthly;
    }

    public int getMonthly() {
        return monthly;
    }
}
