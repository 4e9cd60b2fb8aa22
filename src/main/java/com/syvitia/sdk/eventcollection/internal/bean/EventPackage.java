package com.syvitia.sdk.eventcollection.internal.bean;

import com.syvitia.sdk.eventcollection.bean.IGGEvent;
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation;
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance;

/**
 * A game event with the importance and escalation it is sent with. The importance stays null
 * until set, and such a package is refused when sent; the escalation defaults to NONE.
 */
public class EventPackage {
    private final IGGEvent event;
    private IGGEventEscalation escalation = IGGEventEscalation.NONE;
    private IGGEventImportance importance;

    public EventPackage(IGGEvent event) {
        this.event = event;
    }

    public IGGEvent getEvent() {
        return event;
    }

    public IGGEventEscalation getEscalation() {
        return escalation;
    }

    public void setEscalation(IGGEventEscalation escalation) {
        this.escalation = escalation;
    }

    public IGGEventImportance getImportance() {
        return importance;
    }

    public void setImportance(IGGEventImportance importance) {
        this.importance = importance;
    }
}
