/*
 * Sends SDK events to the internal event collection through pushWithPlanB, with no escalation and
 * crucial importance. sdkAPIFailedEvent uses a fixed event name and masks the event first.
 * logEvent takes its name from the caller and sends the fields as given.
 */
package com.syvitia.sdk.utils.common.eventcollection

import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.IGGInternalEventCollection
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.util.LogUtils

class SDKEventHelper private constructor(){
    companion object {
        const val TAG = "SDKEventHelper"
        const val EVENT_API_FAILED = "sdk.api.failed"

        fun sdkAPIFailedEvent(value: SDKEvent){
            // Masking changes the caller's SDKEvent, so its fields stay masked after this call
            // returns.
            value.sensitiveData()
            val event = IGGInternalEvent(EVENT_API_FAILED, value.toJson())
            LogUtils.d(TAG, value.toJson().toString())
            IGGInternalEventCollection.sharedInstance()
                .pushWithPlanB(
                    event,
                    IGGEventEscalation.NONE,
                    IGGEventImportance.CRUCIAL
                )
        }

        fun logEvent(name: String, value: SDKEvent){
            val event = IGGInternalEvent(name, value.toJson())
            IGGInternalEventCollection.sharedInstance()
                .pushWithPlanB(
                    event,
                    IGGEventEscalation.NONE,
                    IGGEventImportance.CRUCIAL
                )
        }

    }
}
