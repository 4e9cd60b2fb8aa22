/*
 * Immutable holder of one millisecond timestamp, fixed at construction.
 */
package com.syvitia.sdk.bean;

/**
 * 初始化时的服务器时间（毫秒）；取不到服务器时间时为本机时间
 */
public class IGGEasternStandardTime {
    private final long timestamp;

    public IGGEasternStandardTime(long timestamp) {
        this.timestamp = timestamp;
    }
}
