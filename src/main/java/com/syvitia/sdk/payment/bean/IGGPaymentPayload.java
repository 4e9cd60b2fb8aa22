package com.syvitia.sdk.payment.bean;

import java.io.Serializable;

/**
 * The game's extra data for one purchase. It goes to the payment server inside the gateway payload
 * (IGGGatewayPayload) and travels to the cashier desk as an Intent extra.
 */
public class IGGPaymentPayload implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String data;

    public IGGPaymentPayload(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
