/*
 * An immutable finding that Jackson builds through the annotated constructor, which maps the JSON
 * "state" and "reason" properties to the fields, so no setters are needed. AssetDMO keeps these
 * findings in its nested countermeasure map.
 */
package com.belbeno.threat.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One finding: the state of a configuration on an asset, and why.
 */
public class ConfigurationCoverageDetails {

    private final ConfigurationStates m_state;
    private final String m_reason;

    @JsonCreator
    public ConfigurationCoverageDetails(@JsonProperty("state") final ConfigurationStates state,
            @JsonProperty("reason") final String reason) {
        m_state = state;
        m_reason = reason;
    }

    public ConfigurationStates getState() {
        return m_state;
    }

    public String getReason() {
        return m_reason;
    }
}
