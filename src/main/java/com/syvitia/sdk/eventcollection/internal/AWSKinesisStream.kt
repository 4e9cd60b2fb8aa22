/*
 * Buffers event packets on disk through a KinesisRecorder and submits them to a named Kinesis
 * stream. Each subclass supplies only the cache directory. The base class builds the recorder
 * once, during construction, from the stream configuration's name, region and static access keys.
 * Callers then use write to queue a packet, flush to upload everything queued and purgeBuffer to
 * discard it. Client errors from any of these are logged and not rethrown.
 */
package com.syvitia.sdk.eventcollection.internal

import com.syvitia.aws.AmazonClientException
import com.syvitia.aws.auth.AWSCredentials
import com.syvitia.aws.internal.StaticCredentialsProvider
import com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder.DeadLetterListener
import com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder
import com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorderConfig
import com.syvitia.aws.regions.Regions
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.sdk.eventcollection.internal.bean.StreamConfig
import com.syvitia.util.LogUtils

import java.io.File

abstract class AWSKinesisStream(config: StreamConfig): IStreamService {

    private val streamName: String
    private var kinesisRecorder: KinesisRecorder? = null

    init {
        streamName = config.streamName
        // Credentials are taken from the stream configuration
        val credentialsProvider = StaticCredentialsProvider(object : AWSCredentials {
            override fun getAWSAccessKeyId(): String = config.accessKey
            override fun getAWSSecretKey(): String = config.secretKey
        })
        val recorderConfig = KinesisRecorderConfig()
        // Records that the recorder gives up on are only logged by stream name and are not retried
        // here.
        recorderConfig.withDeadLetterListener(object : DeadLetterListener {
            override fun onRecordsDropped(streamName: String, records: List<ByteArray>) {
                LogUtils.e(TAG, "records dropped: $streamName")
            }
        })
        // cacheDir is read here while the subclass is still being built; the shown subclasses
        // compute it from PathModule on every read, so it does not depend on any subclass field.
        kinesisRecorder = KinesisRecorder(File(cacheDir), Regions.fromName(config.region), credentialsProvider, recorderConfig)
    }

    abstract val cacheDir: String

    override fun flush() {
        try {
            kinesisRecorder?.submitAllRecords()
        } catch (e: AmazonClientException) {
            LogUtils.e(TAG, "", e)
        }
    }

    override fun purgeBuffer() {
        try {
            kinesisRecorder?.deleteAllRecords()
        } catch (e: AmazonClientException) {
            LogUtils.e(TAG, "", e)
        }
    }

    override fun write(packet: EventPacket) {
        try {
            kinesisRecorder?.saveRecord(packet.stringify(), streamName)
        } catch (e: AmazonClientException) {
            LogUtils.e(TAG, "", e)
        }
    }

    companion object {
        const val TAG = "AWSKinesisStream"
    }
}
