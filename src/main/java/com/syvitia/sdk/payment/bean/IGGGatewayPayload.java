package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.IGGSDKConstant;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds the payload string that an order carries to the payment server.
 */
public class IGGGatewayPayload {

    /**
     * A JSON text with the IGG id, the order type, the extra id and the game's payload data, e.g.
     * {"iggid":"1001","order_type":"normal","extra":"","game_payload":"..."}. A null payload gives an
     * empty game_payload.
     */
    public static String generateInAppItemPayload(String iggId, IGGSDKConstant.OrderType orderType, String extra, IGGPaymentPayload payload) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("iggid", iggId == null ? "" : iggId);
        fields.put("order_type", orderType.name().toLowerCase(Locale.US));
        fields.put("extra", extra == null ? "" : extra);
        fields.put("game_payload", payload == null || payload.getData() == null ? "" : payload.getData());
        return new JSONObject(fields).toString();
    }
}
