/*
 * Lazily created singleton that hands out one random UUID. The UUID stays only in memory until
 * IGGSDKFundamental knows the Application, and is then kept in the igg_ids.profile storage so it
 * survives restarts. getADID always returns null.
 */
package com.syvitia.sdk;

import android.app.Application;

import com.syvitia.util.LocalStorage;

import java.util.UUID;

/**
 * 设备相关 id：UIID 为首次使用时生成并保存的随机 id；ADID（广告 id）没有提供者，为 null
 */
public class IGGIdsManager {
    private static final String PROFILE = "igg_ids.profile";
    private static final String KEY_UIID = "uiid";
    private static IGGIdsManager instance;
    private String uiid;
    private String unsavedUiid;

    public static synchronized IGGIdsManager sharedInstance() {
        if (instance == null) {
            instance = new IGGIdsManager();
        }
        return instance;
    }

    private IGGIdsManager() {
    }

    /**
     * 未设置 Application 时先用内存中的 id，设置后读取已保存的 id，没有则保存这个 id
     */
    public synchronized String getUIID() {
        if (uiid != null) {
            return uiid;
        }
        // The same unsaved id is reused on every call made before the Application exists, so that
        // id becomes the stored one once storage can be reached, unless storage already holds an
        // id.
        if (unsavedUiid == null) {
            unsavedUiid = UUID.randomUUID().toString();
        }
        Application application = IGGSDKFundamental.sharedInstance().getApplication();
        if (application == null) {
            return unsavedUiid;
        }
        LocalStorage storage = new LocalStorage(application, PROFILE);
        String saved = storage.readString(KEY_UIID);
        // An id already in storage wins over the in-memory one; an empty stored value counts as
        // missing and is overwritten.
        if (saved == null || saved.isEmpty()) {
            saved = unsavedUiid;
            storage.writeString(KEY_UIID, saved);
        }
        uiid = saved;
        return uiid;
    }

    public String getADID() {
        return null;
    }
}
