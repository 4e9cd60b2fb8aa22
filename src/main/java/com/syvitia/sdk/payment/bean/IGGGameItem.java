package com.syvitia.sdk.payment.bean;

import java.io.Serializable;

/**
 * An item the game sells: its id, title and purchase (the RMB and USD prices). It travels to the
 * cashier desk as an Intent extra, so it is Serializable.
 */
public class IGGGameItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Integer id;
    private final String title;
    private final IGGGameItemPurchase purchase;

    public IGGGameItem(int id, String title, double rmbPrice, double usdPrice) {
        this.id = id;
        this.title = title;
        this.purchase = new IGGGameItemPurchase(rmbPrice, usdPrice);
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public IGGGameItemPurchase getPurchase() {
        return purchase;
    }
}
