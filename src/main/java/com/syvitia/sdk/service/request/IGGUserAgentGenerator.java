package com.syvitia.sdk.service.request;

import android.app.Application;
import android.os.Build;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.util.DeviceUtil;

/**
 * The SDK's User-Agent: Android version and device model, then the app's package and version once
 * the SDK knows the application.
 */
public class IGGUserAgentGenerator {
    public String generate() {
        StringBuilder agent = new StringBuilder("SyvitiaSDK (Android ").append(Build.VERSION.RELEASE)
                .append("; ").append(Build.MODEL).append(')');
        Application application = IGGSDKFundamental.sharedInstance().getApplication();
        if (application != null) {
            agent.append(' ').append(application.getPackageName())
                    .append('/').append(DeviceUtil.INSTANCE.getAppVersionName(application));
        }
        return agent.toString();
    }
}
