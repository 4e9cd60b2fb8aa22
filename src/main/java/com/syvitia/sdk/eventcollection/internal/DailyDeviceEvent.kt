/*
 * Produces the daily device event. generate builds the device payload and sets event only when
 * more than 24 hours have passed since the timestamp that update last stored. Only update moves
 * that timestamp, so until it is called, every generate after the interval sets event again. The
 * timestamp lives in the same profile file as IGGDeviceEvent's data but under its own key.
 */
package com.syvitia.sdk.eventcollection.internal

import android.content.Context

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.util.LocalStorage
import com.syvitia.util.LogUtils

import org.json.JSONObject

class DailyDeviceEvent(context: Context) : AbstractDeviceEvent(context){
    private val deviceEventProfile: LocalStorage

    /**
     * Left unchanged when the interval has not passed, so it may still hold an earlier event, or
     * null.
     */
    var event: IGGInternalEvent? = null
    val escalation: IGGEventEscalation
        get() {
            return IGGEventEscalation.LEVEL_2
        }
    val importance: IGGEventImportance
        get() {
            return IGGEventImportance.CRUCIAL
        }

    init {
        deviceEventProfile = LocalStorage(IGGSDKFundamental.sharedInstance().application, "device_event_info.profile");
    }

    private fun shouldGenerate(value: JSONObject): Boolean {
        val lastSendTimestamp = deviceEventProfile.readLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP);
        val nowTimestamp = System.currentTimeMillis();
        // 24 * 60 * 60 * 1000 is 86,400,000 ms; a gap of exactly one day still returns false.
        return nowTimestamp - lastSendTimestamp > 24 * 60 * 60 * 1000;
    }

    fun generate() {
        LogUtils.i(TAG, "generate " + EVENT_NAME);
        val value = value()
        if (shouldGenerate(value)){
            event = IGGInternalEvent(AbstractDeviceEvent.EVENT_NAME, value);
        }
    }

    fun update() {
        deviceEventProfile.writeLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP, System.currentTimeMillis());
    }

    companion object {
        private val TAG = "DailyDeviceEvent"
        private val DEVICE_EVENT_LAST_SEND_TIMESTAMP = "daily_device_event_last_send_timestamp";
    }
}
