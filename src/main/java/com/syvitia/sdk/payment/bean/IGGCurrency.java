package com.syvitia.sdk.payment.bean;

/**
 * Holder of the currencies an item's purchase can format its price in.
 */
public class IGGCurrency {

    /**
     * The currency chosen with IGGGameItemPurchase.setCurrency. RMB prices are yuan amounts.
     */
    public enum Currency {
        RMB
    }
}
