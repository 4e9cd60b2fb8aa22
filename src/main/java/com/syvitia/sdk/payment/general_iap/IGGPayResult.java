package com.syvitia.sdk.payment.general_iap;

import java.util.Map;

/**
 * Wraps Alipay's synchronous result map ("resultStatus", "result", "memo"). resultStatus "9000" is
 * paid, "8000" is still processing, anything else failed. A null map has no status.
 */
public class IGGPayResult {
    private String resultStatus;

    public IGGPayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            this.resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
