package com.syvitia.sdk.payment.bean;

import java.io.Serializable;

/**
 * Spending restriction of the compliance rules. single: the per-purchase limit in USD, 0.0 for none.
 * monthly: the month's purchase quota, -1 when it is used up, 0 for none; any other value is checked
 * with the payment server. It travels to the cashier desk as an Intent extra.
 */
public class IGGPurchaseRestriction implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double single;
    private final int monthly;

    public IGGPurchaseRestriction(double single, int monthly) {
        this.single = single;
        this.monthly = monthly;
    }

    public double getSingle() {
        return single;
    }

    public int getMonthly() {
        return monthly;
    }
}
