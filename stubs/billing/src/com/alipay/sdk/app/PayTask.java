// Stand-in for Alipay's client SDK (com.alipay.sdk:alipaysdk-android): the Alipay app is not on this machine, so payV2 answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * payV2 reads the signed order string and answers the way Alipay's result map does ("resultStatus",
 * "result", "memo"): "4000" for an order without sign or out_trade_no, otherwise "6001" (the user left
 * without paying). Only tests may switch it to paid ("9000") with {@link #answerPaidForTests}.
 */
public class PayTask {
    private static volatile boolean paidForTests = false;

    public PayTask(Activity activity) {
    }

    /**
     * TEST-ONLY hook: true makes every later payV2 answer paid ("9000"). Production code never calls it.
     */
    public static void answerPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> order = parse(orderInfo);
        String outTradeNo = null;
        try {
            outTradeNo = new JSONObject(order.get("biz_content")).optString("out_trade_no", null);
        } catch (Exception e) {
            // no readable biz_content: the order is invalid
        }

        Map<String, String> result = new HashMap<String, String>();
        if (order.get("sign") == null || order.get("sign").isEmpty() || outTradeNo == null || outTradeNo.isEmpty()) {
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", "order invalid");
        } else if (paidForTests) {
            result.put("resultStatus", "9000");
            result.put("result", "");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "user cancelled");
        }
        return result;
    }

    private static Map<String, String> parse(String orderInfo) {
        Map<String, String> order = new HashMap<String, String>();
        if (orderInfo == null) {
            return order;
        }
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                order.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return order;
    }
}
