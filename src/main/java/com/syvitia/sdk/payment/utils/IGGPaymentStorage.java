package com.syvitia.sdk.payment.utils;

import android.content.Context;

import com.syvitia.util.LocalStorage;

/**
 * The payment module's saved settings, kept in LocalStorage under the profile "payment.profile".
 */
public class IGGPaymentStorage {
    private static final String PROFILE = "payment.profile";
    private static final String KEY_RETRY_INTERVAL = "retry_interval";

    private LocalStorage storage;

    public IGGPaymentStorage(Context context) {
        this.storage = new LocalStorage(context, PROFILE);
    }

    /**
     * The saved interval in seconds between purchase queries, or 0 when none was saved.
     */
    public int currentRetryInterval() {
        return (int) storage.readLong(KEY_RETRY_INTERVAL);
    }
}
