/*
 * Holds one site change read from JSON: Jackson builds it through the annotated constructor, each
 * property maps to a final field returned unchanged by its getter, and the type comes from the
 * interface default.
 */
package com.belbeno.threat.service;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * A site change event of the data file.
 */
public class SiteChangeEvent implements ISiteChangeEvent {

    private final Date m_eventTime;
    private final String m_user;
    private final String m_reason;
    private final String m_enabledSites;

    @JsonCreator
    public SiteChangeEvent(@JsonProperty("eventTime") final Date eventTime, @JsonProperty("user") final String user,
            @JsonProperty("reason") final String reason, @JsonProperty("enabledSites") final String enabledSites) {
        m_eventTime = eventTime;
        m_user = user;
        m_reason = reason;
        // The sites stay one raw comma-separated string, never split or parsed here, and a null is
        // kept as null.
        m_enabledSites = enabledSites;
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
    public String getReason() {
        return m_reason;
    }

    @Override
    public String getEnabledSites() {
        return m_enabledSites;
    }
}
