package com.syvitia.sdk.service.request;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;

import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.util.LogUtils;

/**
 * The SDK's User-Agent: Android version and device model, then the app's package and version once
 * the SDK knows the application.
 */
public class IGGUserAgentGenerator {
    private static final String TAG = "IGGUserAgentGenerator";

    public String generate() {
        StringBuilder agent = new StringBuilder("SyvitiaSDK (Android ").append(Build.VERSION.RELEASE)
                .append("; ").append(Build.MODEL).append(')');
        Application application = IGGSDKFundamental.sharedInstance().getApplication();
        if (application != null) {
            agent.append(' ').append(application.getPackageName());
            try {
                agent.append('/').append(application.getPackageManager()
                        .getPackageInfo(application.getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.e(TAG, "", e);
            }
        }
        return agent.toString();
    }
}
