/*
 * Asks for a flush for every event except "sdk.device"; its flush does nothing.
 */
package com.syvitia.sdk.eventcollection.internal.trigger

import android.text.TextUtils
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

class FlushTrigger : Trigger {

    override fun shouldFlush(packet: EventPacket): Boolean {
        return !TextUtils.equals(packet.event.name, "sdk.device")
   }

    override fun flush() {
    }
}
