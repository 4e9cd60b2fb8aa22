package com.syvitia.sdk.payment.bean;

/**
 * The payment server's answer on whether the user may buy: isLimit, and when limited, the kind.
 */
public class IGGPaymentLimitStateResult {

    public enum IGGPaymentPurchaseLimitation {
        IGGPaymentPurchaseLimitationNone("none"),
        IGGPaymentPurchaseLimitationUser("user"),
        IGGPaymentPurchaseLimitationDevice("device"),
        IGGPaymentPurchaseLimitationRunOutOfQuota("quota");

        private final String serverName;

        IGGPaymentPurchaseLimitation(String serverName) {
            this.serverName = serverName;
        }

        /**
         * The kind the server names ("user", "device", "quota"); anything else is None.
         */
        public static IGGPaymentPurchaseLimitation fromServerName(String name) {
            for (IGGPaymentPurchaseLimitation limitation : values()) {
                if (limitation.serverName.equals(name)) {
                    return limitation;
                }
            }
            return IGGPaymentPurchaseLimitationNone;
        }
    }

    private final boolean limit;
    private final IGGPaymentPurchaseLimitation limitation;

    public IGGPaymentLimitStateResult(boolean limit, IGGPaymentPurchaseLimitation limitation) {
        this.limit = limit;
        this.limitation = limitation;
    }

    public boolean isLimit() {
        return limit;
    }

    public IGGPaymentPurchaseLimitation getLimitation() {
        return limitation;
    }
}
