/*
 * Holds the SDK enums: payment channels with their server-side channel name (only GOOGLE_PLAY,
 * named google_play) and order types (only NORMAL).
 */
package com.syvitia.sdk;

public class IGGSDKConstant {

    /**
     * 支付渠道；name 为支付服务端的渠道名（payment_type）
     */
    public enum PaymentType {
        GOOGLE_PLAY("google_play");

        private final String name;

        PaymentType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 订单类型
     */
    public enum OrderType {
        NORMAL
    }
}
