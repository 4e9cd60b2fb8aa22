/*
 * Sends the device event through the internal event collection, either after a condition check or
 * unconditionally when the game id or IGG id changes. Each send stores the payload's MD5 and the
 * current time in the shared profile, and sendByCondition compares against those values to skip
 * repeats. One instance is created lazily and reused, and it keeps the context from the first
 * call.
 */
package com.syvitia.sdk.eventcollection.internal

import android.content.Context
import android.text.TextUtils

import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.util.LocalStorage
import com.syvitia.util.LogUtils

import org.json.JSONObject

class IGGDeviceEvent private constructor(context: Context) : AbstractDeviceEvent(context){

    private val deviceEventProfile: LocalStorage

    init {
        deviceEventProfile = LocalStorage(IGGSDKFundamental.sharedInstance().application, "device_event_info.profile");
    }

    fun sendByCondition() {
        LogUtils.i(TAG, "sendByCondition");

        val value: JSONObject = value();
        if (isCanSend(value)) {
            send(value);
        }
    }

    fun onGameIdChanged(olderGameId: String?, newGameId: String) {
        send(value());
    }

    fun onIGGIdChanged(olderIGGId: String?, newIGGId: String) {
        send(value());
    }

    /**
     * The checks run in order. The very first call sets the first-send flag and returns true.
     * After that, more than 24 hours since the last send returns true. Otherwise it returns true
     * only if the fingerprint differs from the stored one. Example: a last send 3 hours ago with
     * the same model and ids gives false, while a changed app version gives true.
     */
    private fun isCanSend(value: JSONObject): Boolean {
        val isNotFirstSendDeviceInfo = deviceEventProfile.readBoolean(IS_NOT_FIRST_SEND_DEVICE_INFO)
        if (!isNotFirstSendDeviceInfo) {
            deviceEventProfile.writeBoolean(IS_NOT_FIRST_SEND_DEVICE_INFO, true);
            return !isNotFirstSendDeviceInfo;
        }

        val lastSendTimestamp = deviceEventProfile.readLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP);
        val nowTimestamp = System.currentTimeMillis();
        if ((nowTimestamp - lastSendTimestamp) > 24 * 60 * 60 * 1000){
            return true
        }

        val deviceInfoMD5ofStr = getDeviceInfoMD5(value);
        val deviceEventInfoMD5 = deviceEventProfile.readString(DEVICE_EVENT_INFO_MD5);

        return !TextUtils.equals(deviceInfoMD5ofStr, deviceEventInfoMD5);
    }

    private fun send(value: JSONObject) {
        LogUtils.i(TAG, "send " + EVENT_NAME);
        // The digest and time are saved before pushing, and push only queues the event, so they
        // are recorded even if the event is later dropped.
        deviceEventProfile.writeString(DEVICE_EVENT_INFO_MD5, getDeviceInfoMD5(value));
        deviceEventProfile.writeLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP, System.currentTimeMillis());
        IGGInternalEventCollection.sharedInstance().push(
                IGGInternalEvent(AbstractDeviceEvent.EVENT_NAME, value),
                IGGEventEscalation.LEVEL_2,
                IGGEventImportance.CRUCIAL
        )
    }

    companion object {
        private val TAG = "IGGDeviceEvent"
        private val IS_NOT_FIRST_SEND_DEVICE_INFO = "is_not_first_send_device_info";
        private val DEVICE_EVENT_LAST_SEND_TIMESTAMP = "device_event_last_send_timestamp";
        private val DEVICE_EVENT_INFO_MD5 = "device_event_info_md5";

        private var instance: IGGDeviceEvent? = null

        @Synchronized
        fun sharedInstance(context: Context): IGGDeviceEvent {
            if (instance == null) {
                instance = IGGDeviceEvent(context)
            }
            return instance!!
        }
    }
}
