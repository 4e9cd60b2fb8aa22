package com.syvitia.sdk.payment.bean;

import java.io.Serializable;
import java.util.Locale;

/**
 * The price side of an item: its RMB (yuan) and USD prices. getFormattedPrice formats the price in
 * the currency chosen with setCurrency. It travels inside IGGGameItem as an Intent extra.
 */
public class IGGGameItemPurchase implements Serializable {
    private static final long serialVersionUID = 1L;

    private final double rmbPrice;
    private final double usdPrice;
    private IGGCurrency.Currency currency;

    public IGGGameItemPurchase(double rmbPrice, double usdPrice) {
        this.rmbPrice = rmbPrice;
        this.usdPrice = usdPrice;
    }

    public void setCurrency(IGGCurrency.Currency currency) {
        this.currency = currency;
    }

    /**
     * The bare amount with two decimals and no symbol or grouping, e.g. "6.00". Callers add the
     * currency sign themselves. Throws when no currency was chosen.
     */
    public String getFormattedPrice() {
        if (currency != IGGCurrency.Currency.RMB) {
            throw new IllegalStateException("no currency chosen");
        }
        return String.format(Locale.US, "%.2f", rmbPrice);
    }

    public double getUSDPrice() {
        return usdPrice;
    }
}
