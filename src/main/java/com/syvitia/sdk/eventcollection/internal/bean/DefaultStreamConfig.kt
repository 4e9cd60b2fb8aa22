package com.syvitia.sdk.eventcollection.internal.bean

/**
 * The built-in ("plan B") stream, usable before and without any remote config.
 */
class DefaultStreamConfig : StreamConfig(STREAM_NAME, REGION, "", "") {

    companion object {
        const val STREAM_NAME = "sdk-default-events"
        const val REGION = "us-east-1"
    }
}
