/*
 * Holds one product change read from JSON: Jackson builds it through the annotated constructor,
 * which maps each named property to a final field, and each getter hands its value back unchanged,
 * while the event type comes from the interface default.
 */
package com.belbeno.threat.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * A product change event of the data file.
 */
public class ProductChangeEvent implements IProductChangeEvent {

    private final Date m_eventTime;
    private final String m_user;
    private final String m_productVersion;
    private final String m_notes;
    private final boolean m_impactsGrade;

    @JsonCreator
    public ProductChangeEvent(@JsonProperty("eventTime") final Date eventTime, @JsonProperty("user") final String user,
            @JsonProperty("productVersion") final String productVersion, @JsonProperty("notes") final String notes,
            @JsonProperty("impactsGrade") final boolean impactsGrade) {
        // The Date is kept as the very object passed in, not a copy, so a caller that later
        // changes that Date also changes this event's time.
        m_eventTime = eventTime;
        m_user = user;
        m_productVersion = productVersion;
        m_notes = notes;
        m_impactsGrade = impactsGrade;
    }

    @Override
    public Date getEventTime() {
        return m_eventTime;
    }

    @Override
    public String getUser() {
        return m_user;
    }

    @Override
    public String getProductVersion() {
        return m_productVersion;
    }

    @Override
    public String getNotes() {
        return m_notes;
    }

    @Override
    public boolean impactsGrade() {
        return m_impactsGrade;
    }
}
