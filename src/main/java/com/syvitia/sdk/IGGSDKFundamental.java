/*
 * Process-wide singleton that holds the SDK settings copied in through its setters, the guest
 * device id and the remote primary config. getDeviceRegisterId makes a random id once and saves it
 * in sdk_fundamental.profile as soon as the Application is set. initialize fetches the config and
 * caches it under a key built from the game id and config key; if the fetch fails it falls back to
 * that cached copy. On either outcome primaryAppConfig, which inComplianceReview reads, is updated
 * when a config exists, and EventHub is set up before the listener runs. Without setApplication
 * nothing is saved or read back from storage.
 */
package com.syvitia.sdk;

import android.app.Application;

import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.eventcollection.internal.client.EventHub;
import com.syvitia.sdk.payment.service.IGGDeviceInfoHeaderDelegate;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.sdk.service.request.general.IGGService;
import com.syvitia.sdk.service.request.general.IService;
import com.syvitia.sdk.utils.common.IGGURLHelper;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.UUID;

/**
 * SDK 基础设置的唯一持有者（Kungfu 写入，各模块读取），并负责拉取远端主配置。
 */
public class IGGSDKFundamental {
    private static final String TAG = "IGGSDKFundamental";
    private static final String PROFILE = "sdk_fundamental.profile";
    private static final String KEY_GUEST_DEVICE_ID = "guest_device_id";
    /**
     * Prefix of the config storage key; initialize appends the game id and config key, so each
     * pair is cached separately, e.g. game 42 with key live uses primary_app_config_42_live.
     */
    private static final String KEY_PRIMARY_APP_CONFIG = "primary_app_config_";
    private static IGGSDKFundamental instance;

    private String appId;
    private IGGGameDelegate gameDelegate;
    private String family;
    private String paymentKey;
    private String gameId;
    private String secretKey;
    private String regionalCenter;
    private String dataCenter;
    private boolean chinaMainland;
    private boolean useExternalStorage;
    private boolean switchHttps;
    private IGGComplianceReviewConfiguration complianceReviewConfiguration;
    private Application application;
    /**
     * Set by initialize from either the fresh or the cached config; it stays null until a config
     * has been obtained, and while null inComplianceReview returns false.
     */
    private IGGPrimaryAppConfig primaryAppConfig;
    private IGGDeviceRegisterId deviceRegisterId;
    /**
     * Random id generated on the first request and reused until storage is available, so an id
     * handed out before the Application existed matches the one later saved, unless storage
     * already held another.
     */
    private String unsavedGuestDeviceId;

    /**
     * Created lazily under the class lock; the plain setters and getters take no lock.
     */
    public static synchronized IGGSDKFundamental sharedInstance() {
        if (instance == null) {
            instance = new IGGSDKFundamental();
        }
        return instance;
    }

    private IGGSDKFundamental() {
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setGameDelegate(IGGGameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public void setPaymentKey(String paymentKey) {
        this.paymentKey = paymentKey;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setRegionalCenter(String regionalCenter) {
        this.regionalCenter = regionalCenter;
    }

    public void setDataCenter(String dataCenter) {
        this.dataCenter = dataCenter;
    }

    public void setChinaMainland(boolean chinaMainland) {
        this.chinaMainland = chinaMainland;
    }

    public void setUseExternalStorage(boolean useExternalStorage) {
        this.useExternalStorage = useExternalStorage;
    }

    public void setSwitchHttps(boolean switchHttps) {
        this.switchHttps = switchHttps;
    }

    public IGGComplianceReviewConfiguration getComplianceReviewConfiguration() {
        return complianceReviewConfiguration;
    }

    public void setComplianceReviewConfiguration(IGGComplianceReviewConfiguration complianceReviewConfiguration) {
        this.complianceReviewConfiguration = complianceReviewConfiguration;
    }

    /**
     * @return setApplication 之前为 null
     */
    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * 保存推送消息是否由游戏自行处理；IGGNotificationMessageCenter 的配置在推送进程中读回
     */
    public void setPushMessageCustomHandle(Application application, boolean customHandle) {
        if (application == null) {
            // Uses the Application passed in rather than the stored field, so it works before
            // setApplication; a null Application drops the value with only a warning.
            LogUtils.w(TAG, "setPushMessageCustomHandle without application, not saved");
            return;
        }
        new LocalStorage(application, IGGNotificationMessageCenter.PUSH_PROFILE)
                .writeBoolean(IGGNotificationMessageCenter.KEY_PUSH_CUSTOM_HANDLE, customHandle);
    }

    /**
     * 是否处于商店合规审核（远端配置 compliance_review；还没有配置时为 false）
     */
    public boolean inComplianceReview() {
        // Read once into a local so that the null check and the call use the same object, even if
        // an initialize callback replaces the field in between.
        IGGPrimaryAppConfig config = primaryAppConfig;
        return config != null && config.isComplianceReview();
    }

    /**
     * 设备注册标识，从不为 null。游客设备 id 在首次使用时生成，有 Application 后保存，之后一直不变。
     */
    public synchronized IGGDeviceRegisterId getDeviceRegisterId() {
        if (deviceRegisterId != null) {
            return deviceRegisterId;
        }
        if (unsavedGuestDeviceId == null) {
            unsavedGuestDeviceId = UUID.randomUUID().toString();
        }
        // Without an Application a new wrapper of the unsaved id is returned and nothing is
        // cached, so storage is checked on the first call after setApplication; an id stored by an
        // earlier run then replaces the one handed out here.
        if (application == null) {
            return new IGGDeviceRegisterId(unsavedGuestDeviceId);
        }
        LocalStorage storage = new LocalStorage(application, PROFILE);
        String saved = storage.readString(KEY_GUEST_DEVICE_ID);
        // An empty stored value counts as missing and is replaced by the unsaved id.
        if (saved == null || saved.isEmpty()) {
            saved = unsavedGuestDeviceId;
            storage.writeString(KEY_GUEST_DEVICE_ID, saved);
        }
        deviceRegisterId = new IGGDeviceRegisterId(saved);
        return deviceRegisterId;
    }

    /**
     * 拉取远端主配置：GET <gateway>/config?game_id=&key=。
     * 成功时保存配置并回调 onInitialized；失败时以上次保存的配置（没有则为 null）回调 onFailback。
     * 回调之前先把配置中的事件采集设置交给 EventHub（onInitialized 中推送的事件才不会丢失）。
     *
     * @param remoteConfigKey 远端配置的 key（如 live / test）
     */
    public void initialize(String remoteConfigKey, final IGGSDKInitFinishedListener listener) {
        // A null game id or config key is sent as an empty string; the storage key is built from
        // the same sent values, so the cache entry always matches the request.
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", gameId != null ? gameId : "");
        params.put("key", remoteConfigKey != null ? remoteConfigKey : "");
        final String storageKey = KEY_PRIMARY_APP_CONFIG + params.get("game_id") + "_" + params.get("key");

        // Each run of this callback ends in onInitialized when a fresh config was read, and in
        // onFailback otherwise.
        new IGGService().getRequest(IGGURLHelper.gateway() + "/config", params, new IGGDeviceInfoHeaderDelegate(), new IService.GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException exception, Integer code, String result) {
                IGGPrimaryAppConfig config = null;
                long serverTime = 0;
                // Only a transport success whose error.code is 0 produces a config; a non-zero
                // code, a missing error or data object, or any JSONException while reading leaves
                // config null and takes the fallback path.
                if (exception.isNone()) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int errorCode = json.getJSONObject("error").getInt("code");
                        if (errorCode == 0) {
                            JSONObject data = json.getJSONObject("data");
                            config = new IGGPrimaryAppConfig(data);
                            // server_time is given in seconds and converted to milliseconds, e.g.
                            // 1000 becomes 1000000; a missing value gives 0.
                            serverTime = data.optLong("server_time") * 1000L;
                            // Caching needs the Application; without it a fresh config is used but
                            // not saved, so a later failed fetch has nothing to fall back to.
                            if (application != null) {
                                new LocalStorage(application, PROFILE).writeString(storageKey, data.toString());
                            }
                        } else {
                            LogUtils.e(TAG, "config request failed, error code " + errorCode);
                        }
                    } catch (JSONException e) {
                        LogUtils.e(TAG, "config answer unreadable", e);
                    }
                } else {
                    LogUtils.e(TAG, "config request failed: " + exception);
                }

                if (config != null) {
                    primaryAppConfig = config;
                    EventHub.Companion.sharedInstance().init(config.getEventCollection());
                    // A serverTime of 0, from a missing server_time, falls back to the local
                    // clock.
                    listener.onInitialized(config, new IGGEasternStandardTime(serverTime > 0 ? serverTime : System.currentTimeMillis()));
                } else {
                    IGGPrimaryAppConfigBackup backup = loadBackup(storageKey);
                    if (backup != null) {
                        // The cached config replaces primaryAppConfig only when one was loaded;
                        // otherwise any earlier value stays in place.
                        primaryAppConfig = backup.appConf;
                    }
                    // EventHub is set up on the fallback path too, with null when no cached config
                    // exists.
                    EventHub.Companion.sharedInstance().init(backup != null ? backup.appConf.getEventCollection() : null);
                    // The fallback always uses the local clock because no server time is
                    // available, and the backup passed on may be null.
                    listener.onFailback(backup, new IGGEasternStandardTime(System.currentTimeMillis()));
                }
            }
        });
    }

    /**
     * Returns null without an Application, without a stored entry, or when the stored JSON cannot
     * be parsed; the stored string is the data object saved by the last successful fetch.
     */
    private IGGPrimaryAppConfigBackup loadBackup(String storageKey) {
        if (application == null) {
            return null;
        }
        String saved = new LocalStorage(application, PROFILE).readString(storageKey);
        if (saved == null) {
            return null;
        }
        try {
            return new IGGPrimaryAppConfigBackup(new IGGPrimaryAppConfig(new JSONObject(saved)));
        } catch (JSONException e) {
            LogUtils.e(TAG, "saved config unreadable", e);
            return null;
        }
    }


    /**
     * Receives the outcome of initialize: either a fresh config with server-derived time, or the
     * cached backup (possibly null) with local time.
     */
    public interface IGGSDKInitFinishedListener {

        void onInitialized(IGGPrimaryAppConfig appConf, IGGEasternStandardTime easternStandardTime);


        void onFailback(IGGPrimaryAppConfigBackup appConfigBackup, IGGEasternStandardTime easternStandardTime);
    }
}
