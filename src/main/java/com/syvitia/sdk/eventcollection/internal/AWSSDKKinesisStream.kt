/*
 * Kinesis stream for SDK events, caching its records in the EventCollection/sdk folder under the
 * shared cache root.
 */
package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.eventcollection.internal.bean.StreamConfig
import com.syvitia.sdk.utils.modules.PathModule

class AWSSDKKinesisStream(config: StreamConfig): AWSKinesisStream(config) {
    override val cacheDir: String
        get() {
            return PathModule.getInstance().cacheRootDir + "/EventCollection/sdk";
        }
}
