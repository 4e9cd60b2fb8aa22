/*
 * Combines registered triggers: a packet flushes when any one of them asks for it, and flush is
 * passed on to all of them.
 */
package com.syvitia.sdk.eventcollection.internal.trigger

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

class UploadingTrigger {
    private val triggers: MutableList<Trigger> = ArrayList<Trigger>()

    fun addTrigger(trigger: Trigger) {
        triggers.add(trigger)
    }

    fun remove(trigger: Trigger) {
        triggers.remove(trigger)
    }

    fun shouldFlush(packet: EventPacket): Boolean {
        var shouldFlush = false
        for (trigger in triggers) {
            // Each trigger's shouldFlush is still called after another one has returned true,
            // because it is evaluated before the OR.
            if (trigger.shouldFlush(packet) || shouldFlush) {
                shouldFlush = true
            }
        }
        return shouldFlush
    }

    /**
     * Runs in registration order, e.g. letting FlushingCycleTrigger store its timestamp.
     */
    fun flush() {
        for (trigger in triggers) {
            trigger.flush()
        }
    }
}
