/*
 * Builds the device-description JSON that the device events send, and an MD5 fingerprint used to
 * detect when that description has changed.
 */
package com.syvitia.sdk.eventcollection.internal

import android.content.Context

import com.syvitia.sdk.IGGIdsManager
import com.syvitia.sdk.IGGSDKFundamental
import com.syvitia.util.DeviceUtil
import com.syvitia.util.MD5
import com.syvitia.util.VersionUtil

import org.json.JSONObject

abstract class AbstractDeviceEvent(context: Context) {
    val context: Context

    init {
        this.context = context
    }

    /**
     * The payload nests app (the package name used as both id and store_id, plus the version name)
     * and device (model, brand and API level) beside the platform and SDK version.
     */
    protected fun value(): JSONObject {
        val value = JSONObject()
        value.put("platform", "Android")
        value.put("sdk", VersionUtil.getIGGSDKVersion())

        val app = JSONObject()
        val packageName = DeviceUtil.getAppPackageName(context)
        app.put("id", packageName)
        app.put("store_id", packageName)
        app.put("version", DeviceUtil.getAppVersionName(context))
        value.put("app", app)

        val device = JSONObject()
        device.put("model", android.os.Build.MODEL)
        device.put("brand", android.os.Build.BRAND)
        device.put("os", android.os.Build.VERSION.SDK_INT)
        value.put("device", device)

        return value
    }

    /**
     * Hashes the JSON text together with the UIID, ADID and guest device id, so a change in any of
     * them, not just in the device fields, gives a new digest.
     */
    protected fun getDeviceInfoMD5(value: JSONObject): String {
        val UIID = IGGIdsManager.sharedInstance().uiid
        val ADID = IGGIdsManager.sharedInstance().adid
        val guestDeviceId = IGGSDKFundamental.sharedInstance().deviceRegisterId.toGuestDeviceId()
        return MD5().getMD5ofStr(value.toString() + UIID + ADID + guestDeviceId)
    }

    companion object {
        const val EVENT_NAME = "sdk.device"
        private const val TAG = "AbstractDeviceEvent"
    }
}
