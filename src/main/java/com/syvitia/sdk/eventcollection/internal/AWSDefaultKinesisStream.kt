/*
 * Kinesis stream for default events, keeping its local record cache in the EventCollection/default
 * folder under the shared cache root.
 */
package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.eventcollection.internal.bean.StreamConfig
import com.syvitia.sdk.utils.modules.PathModule

class AWSDefaultKinesisStream(config: StreamConfig): AWSKinesisStream(config) {
    override val cacheDir: String
        get() {
            return PathModule.getInstance().cacheRootDir + "/EventCollection/default";
        }
}
