package com.belbeno.threat.service;

import java.util.Date;

/**
 * Something that happened to the product or its settings, with when and by whom.
 */
public interface IEvent {

    Type getType();

    Date getEventTime();

    /**
     * @return the id of the user that caused the event
     */
    String getUser();

    /**
     * The kinds of event, one per event interface.
     */
    enum Type {
        PRODUCT_CHANGE,
        CONTROL_CHANGE,
        SITE_CHANGE
    }
}
