package com.syvitia.sdk.eventcollection.internal.bean

/**
 * One Kinesis stream: its name, its region name (e.g. "us-east-1") and static credentials.
 */
open class StreamConfig(val streamName: String, val region: String, val accessKey: String, val secretKey: String) {
}
