/*
 * Login session made of an IGG id and an access key, with one static current session shared by the
 * whole process. makeCurrent installs this instance and, when the Application is known, writes
 * both values to igg_session.profile. restoreAsCurrent reads them back and installs a new session.
 * Both lock on the class object, so a restore running on another thread cannot interleave with
 * makeCurrent and overwrite the session it has just set with older saved values.
 */
package com.syvitia.sdk.account;

import android.app.Application;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.util.LocalStorage;

/**
 * 登录会话：IGG id 和 access key。makeCurrent 设为当前会话并保存，restoreAsCurrent 恢复保存的会话。
 */
public class IGGSession {
    private static final String PROFILE = "igg_session.profile";
    private static final String KEY_IGG_ID = "igg_id";
    private static final String KEY_ACCESS_KEY = "access_key";

    /**
     * 当前会话，没有登录时为 null
     */
    public static IGGSession currentSession;

    private final String iggId;
    private final String accesskey;

    public IGGSession(String iggId, String accesskey) {
        this.iggId = iggId;
        this.accesskey = accesskey;
    }

    public String getIGGId() {
        return iggId;
    }

    public String getAccesskey() {
        return accesskey;
    }

    /**
     * 设为当前会话；有 Application 时同时保存，供下次启动恢复
     */
    public void makeCurrent() {
        // 与 restoreAsCurrent 互斥：后台线程的恢复不能用旧的保存值覆盖刚设的会话
        synchronized (IGGSession.class) {
            currentSession = this;
            Application application = IGGSDKFundamental.sharedInstance().getApplication();
            if (application != null) {
                LocalStorage storage = new LocalStorage(application, PROFILE);
                // Nulls are saved as empty strings; restoreAsCurrent treats an empty IGG id as no
                // session, so a session whose id was null is never restored.
                storage.writeString(KEY_IGG_ID, iggId != null ? iggId : "");
                storage.writeString(KEY_ACCESS_KEY, accesskey != null ? accesskey : "");
            }
        }
    }

    /**
     * 读取保存的会话并设为当前会话
     *
     * @return 恢复的会话；没有保存的会话（或还没有 Application）时为 null
     */
    public static synchronized IGGSession restoreAsCurrent() {
        Application application = IGGSDKFundamental.sharedInstance().getApplication();
        if (application == null) {
            return null;
        }
        LocalStorage storage = new LocalStorage(application, PROFILE);
        String iggId = storage.readString(KEY_IGG_ID);
        String accesskey = storage.readString(KEY_ACCESS_KEY);
        // An empty access key is still restored and only a missing one is rejected; a null return
        // leaves currentSession unchanged.
        if (iggId == null || iggId.isEmpty() || accesskey == null) {
            return null;
        }
        currentSession = new IGGSession(iggId, accesskey);
        return currentSession;
    }
}
