/*
 * Starts and stops the SDK's application-wide parts, the cache path and the default EventHub
 * client; onDestroy releases them in the reverse of onCreate's order.
 */
package com.syvitia.sdk.utils.stub;

import android.app.Application;

import com.syvitia.sdk.eventcollection.internal.client.EventHub;
import com.syvitia.sdk.utils.modules.PathModule;

/**
 * 应用级组件的启停：缓存目录和事件采集的默认（plan B）客户端
 */
public class MainStub {

    public void onCreate(Application application) {
        PathModule.getInstance().init(application);
        EventHub.Companion.sharedInstance().initDefaultClient(application);
    }

    public void onDestroy() {
        EventHub.Companion.sharedInstance().release();
        PathModule.getInstance().release();
    }
}
