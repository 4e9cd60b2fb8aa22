/*
 * Immutable holder of one IGGAppRatingMode, fixed when the object is constructed.
 */
package com.syvitia.sdk.bean;

public class IGGAppRatingStatus {
    private final IGGAppRatingMode mode;

    public IGGAppRatingStatus(IGGAppRatingMode mode) {
        this.mode = mode;
    }

    public IGGAppRatingMode getMode() {
        return mode;
    }
}
