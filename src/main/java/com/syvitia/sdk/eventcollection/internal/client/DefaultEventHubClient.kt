/*
 * Event hub client for the SDK's own events. It fixes the stream to an AWSDefaultKinesisStream
 * built from DefaultStreamConfig, gives names the "sdk." prefix, and ignores game and IGG id
 * changes. On init it asks for a flush with an empty packet. Before each send it may first push a
 * daily device event through the same parent send path.
 */
package com.syvitia.sdk.eventcollection.internal.client

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.AWSDefaultKinesisStream
import com.syvitia.sdk.eventcollection.internal.DailyDeviceEvent
import com.syvitia.sdk.eventcollection.internal.bean.DefaultStreamConfig
import com.syvitia.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils

class DefaultEventHubClient(
        mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
        triggerManager: UploadingTrigger,
        filters: ArrayList<EventFilter>? = null,
        provider: EventPacketContextProvider,
        ip: String?,
        gameVersionName: String?) :
        EventHubClient(
                mode,
                AWSDefaultKinesisStream(DefaultStreamConfig()),
                triggerManager, filters, provider, ip, gameVersionName) {

    companion object {
        const val TAG = "DefaultEventHubClient"
    }

    override fun onGameIdChanged(olderGameId: String?, newGameId: String) {
    }

    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")
        // Passes an EmptyEventPacket so the flush check runs at init without a real event.
        shouldFlush(EmptyEventPacket())
    }

    override fun getPrefix() = "sdk."

    override fun send(event: RawEvent, eventEscalation: IGGEventEscalation, eventImportance: IGGEventImportance): Boolean {
        val application = IGGSDKFundamental.sharedInstance().application
        // A fresh DailyDeviceEvent is built on every send. When its event stays null, only the
        // caller's event goes out.
        val deviceEvent = DailyDeviceEvent(application)
        deviceEvent.generate()
        if (deviceEvent.event != null) {
            LogUtils.d(TAG, "record device Event")
            // update() runs only when the parent send returned true. A failure is just logged.
            if (super.send(deviceEvent.event!!, deviceEvent.escalation, deviceEvent.importance)) {
                deviceEvent.update()
                LogUtils.d(TAG, "record device Event success.")
            } else {
                LogUtils.e(TAG, "record device Event error!!")
            }
        }
        // The caller's event is sent whatever the device event's outcome, and only its result is
        // returned.
        return super.send(event, eventEscalation, eventImportance)
    }

    override fun onIGGIdChanged(olderIGGId: String?, newIGGId: String) {
    }
}
