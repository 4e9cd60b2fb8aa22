/*
 * Sets up the SDK: it copies settings from an optional configuration provider into the shared
 * IGGSDKFundamental instance, starts a MainStub for the application, then runs the fundamental
 * initialization. The app config that the initialization callback returns is stored here, and
 * getAgreementSigning and getAppRating derive their results from it, falling back to defaults
 * while it is absent. A provider must be set before initialize for its settings to apply.
 */
package com.syvitia.sdk;

import com.syvitia.sdk.agreementsigning.IGGAgreementSigning;
import com.syvitia.sdk.apprating.IGGAppRating;
import com.syvitia.sdk.bean.IGGAppRatingMode;
import com.syvitia.sdk.bean.IGGAppRatingStatus;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.utils.stub.MainStub;
import com.syvitia.util.LogUtils;

/**
 * 初始化入口
 *
 */
@SuppressWarnings("unused")
public class Kungfu {
    public static final String TAG = "Kungfu";
    /**
     * Stays null until setConfigurationProvider is called; if initialize runs while it is null, no
     * settings are copied, no MainStub is created, and only the fundamental initialization runs.
     */
    private IGGConfigurationProvider configurationProvider = null;
    /**
     * Created by initialize and shut down by destroy.
     */
    private MainStub mainStub;


    public void setConfigurationProvider(IGGConfigurationProvider configurationProvider) {
        this.configurationProvider = configurationProvider;
    }


    /**
     * Writes straight to the shared instance; a later initialize with a provider overwrites this
     * value with the provider's game id.
     */
    public void changeGameId(String newGameId) {
        IGGSDKFundamental.sharedInstance().setGameId(newGameId);
    }


    public String getGameId() {
        return IGGSDKFundamental.sharedInstance().getGameId();
    }


    public void initialize(String yourRemoteConfigKey, IGGSDKInitFinishedListener listener) {
        if (configurationProvider != null) {
            IGGSDKFundamental.sharedInstance().setAppId(configurationProvider.getAppId());
            IGGSDKFundamental.sharedInstance().setGameDelegate(configurationProvider.getGameDelegate());
            IGGSDKFundamental.sharedInstance().setFamily(configurationProvider.getFamily());
            IGGSDKFundamental.sharedInstance().setPaymentKey(configurationProvider.getPaymentKey());
            IGGSDKFundamental.sharedInstance().setGameId(configurationProvider.getGameId());
            IGGSDKFundamental.sharedInstance().setSecretKey(configurationProvider.getSecretKey());
            IGGSDKFundamental.sharedInstance().setRegionalCenter(configurationProvider.getRegionalCenter());
            IGGSDKFundamental.sharedInstance().setDataCenter(configurationProvider.getDataCenter());
            IGGSDKFundamental.sharedInstance().setChinaMainland(configurationProvider.isChinaMainland());
            IGGSDKFundamental.sharedInstance().setUseExternalStorage(configurationProvider.isUseExternalStorage());
            IGGSDKFundamental.sharedInstance().setSwitchHttps(configurationProvider.isSwitchHttps());
            IGGSDKFundamental.sharedInstance().setComplianceReviewConfiguration(configurationProvider.getComplianceReviewConfiguration());
            IGGSDKFundamental.sharedInstance().setApplication(configurationProvider.getApplication());
            // The push setting is passed together with the application, which may be null here;
            // only the stub creation below is guarded on it.
            IGGSDKFundamental.sharedInstance().setPushMessageCustomHandle(configurationProvider.getApplication(), configurationProvider.isPushMessageCustomHandle());
        }

        if (configurationProvider != null && configurationProvider.getApplication() != null) {
            // A repeated initialize first shuts down the previous stub, so each Kungfu has only
            // one live stub.
            if (null != mainStub) {
                LogUtils.e(TAG, "mainStub exist, make sure Kungfu is destroy?");
                mainStub.onDestroy();
            }

            mainStub = new MainStub();
            mainStub.onCreate(configurationProvider.getApplication());
        }

        // Wraps the caller's listener so that the app config is stored before the caller's
        // callback runs.
        IGGSDKFundamental.sharedInstance().initialize(yourRemoteConfigKey, new IGGSDKFundamental.IGGSDKInitFinishedListener() {

            @Override
            public void onInitialized(IGGPrimaryAppConfig appConf, IGGEasternStandardTime easternStandardTime) {
                appConfig = appConf;
                listener.onInitialized(appConf, easternStandardTime);
            }

            @Override
            public void onFailback(IGGPrimaryAppConfigBackup appConfigBackup, IGGEasternStandardTime easternStandardTime) {
                // A null backup leaves any earlier appConfig unchanged, and null is forwarded to
                // the caller.
                if (appConfigBackup == null) {
                    listener.onFailback(null, easternStandardTime);
                } else {
                    appConfig = appConfigBackup.appConf;
                    listener.onFailback(appConfigBackup, easternStandardTime);
                }

            }
        });
    }


    /**
     * Null until an initialization callback supplies a config, so the getters below return
     * defaults before then.
     */
    private IGGPrimaryAppConfig appConfig;


    /**
     * Without a stored config, the ASAP inform type is used.
     */
    public IGGAgreementSigning getAgreementSigning() {
        if (appConfig != null) {
            return new IGGAgreementSigning(appConfig.getInformType());
        } else {
            return new IGGAgreementSigning(IGGAgreementSigning.Companion.getINFORM_TYPE_ASAP());
        }
    }


    /**
     * The status string is parsed as an integer mode value, for example "2" becomes getByValue(2).
     */
    public IGGAppRating getAppRating() {
        if (appConfig != null && appConfig.getAppRatingStatus() != null) {
            try {
                int value = Integer.parseInt(appConfig.getAppRatingStatus());
                IGGAppRatingStatus status = new IGGAppRatingStatus(IGGAppRatingMode.getByValue(value));
                return new IGGAppRating(status);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }

        return new IGGAppRating(new IGGAppRatingStatus(IGGAppRatingMode.Minimized));
    }


    /**
     * Only the stub is shut down; appConfig and the values already pushed into IGGSDKFundamental
     * stay as they are.
     */
    public void destroy() {
        if (mainStub != null) {
            mainStub.onDestroy();
        }
        LogUtils.e(TAG, "Kungfu is destroyed.");
    }


    public interface IGGSDKInitFinishedListener {

        void onInitialized(
                IGGPrimaryAppConfig appConf,
                IGGEasternStandardTime easternStandardTime
        );


        /**
         * The backup may be null, and in that case the stored config is not updated.
         */
        void onFailback(
                IGGPrimaryAppConfigBackup appConfigBackup,
                IGGEasternStandardTime easternStandardTime
        );
    }
}
