/*
 * Maps the integer rating modes to constants; getByValue scans values() in order and throws for
 * any other number, such as 3 or -1.
 */
package com.syvitia.sdk.bean;

/**
 * 评分模式，对应远端配置 app_rating_status：0 关闭、1 标准、2 最简
 */
public enum IGGAppRatingMode {
    Disable(0),
    Standard(1),
    Minimized(2);

    private final int value;

    IGGAppRatingMode(int value) {
        this.value = value;
    }

    /**
     * @throws IllegalArgumentException 未知的值
     */
    public static IGGAppRatingMode getByValue(int value) {
        for (IGGAppRatingMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        throw new IllegalArgumentException("Unknown app rating status: " + value);
    }
}
