package com.syvitia.sdk.push;

import android.content.Context;

import com.syvitia.util.LocalStorage;

/**
 * 推送消息中心：提供推送配置（是否由游戏自定义处理推送）。
 */
public class IGGNotificationMessageCenter {

    /**
     * Where IGGSDKFundamental.setPushMessageCustomHandle persists its flag, and where it is read back, so the flag
     * holds in a push service started in a fresh process.
     */
    public static final String PUSH_PROFILE = "push_message.profile";
    public static final String KEY_PUSH_CUSTOM_HANDLE = "push_custom_handle";

    private static IGGNotificationMessageCenter instance;

    private final Config config = new Config();

    public static synchronized IGGNotificationMessageCenter sharedInstance() {
        if (instance == null) {
            instance = new IGGNotificationMessageCenter();
        }
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public static class Config {

        /**
         * The flag last persisted by IGGSDKFundamental.setPushMessageCustomHandle; false when never set.
         */
        public boolean isCustomHandle(Context context) {
            return new LocalStorage(context, PUSH_PROFILE).readBoolean(KEY_PUSH_CUSTOM_HANDLE);
        }
    }
}
