/*
 * Asks for a flush only when the event is "sdk.device", and logs each name it checks; its flush
 * keeps no state.
 */
package com.syvitia.sdk.eventcollection.internal.trigger

import android.text.TextUtils
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.util.LogUtils

class DeviceEventTrigger : Trigger {

    companion object {
        private const val TAG = "DeviceEventTrigger"
    }

    override fun shouldFlush(packet: EventPacket): Boolean {
        LogUtils.i(TAG, "event.name:${packet.event.name}")
        return TextUtils.equals(packet.event.name, "sdk.device")
   }

    override fun flush() {
    }
}
