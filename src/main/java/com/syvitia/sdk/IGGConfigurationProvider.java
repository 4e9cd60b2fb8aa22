/*
 * Read-only contract through which the game supplies every SDK setting as a plain getter,
 * including the Application and the game delegate. It sets no defaults and does no validation, so
 * any null or empty value reaches the SDK as given.
 */
package com.syvitia.sdk;

import android.app.Application;

/**
 * 游戏提供的 SDK 配置，Kungfu.initialize 时全部复制到 IGGSDKFundamental
 */
public interface IGGConfigurationProvider {

    String getAppId();


    IGGGameDelegate getGameDelegate();


    String getFamily();


    String getPaymentKey();


    String getGameId();


    String getSecretKey();


    String getRegionalCenter();


    String getDataCenter();


    boolean isChinaMainland();


    boolean isUseExternalStorage();


    boolean isSwitchHttps();


    IGGComplianceReviewConfiguration getComplianceReviewConfiguration();


    Application getApplication();


    boolean isPushMessageCustomHandle();
}
