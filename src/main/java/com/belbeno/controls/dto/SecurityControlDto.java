/*
 * Carries a control's name, enabled flag and configuration names. It is filled either by copying
 * them from an ISecurityControl or field by field from a request body through the empty
 * constructor and the setters.
 */
package com.belbeno.controls.dto;

import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.ISecurityControl;

import java.util.ArrayList;
import java.util.List;

/**
 * A security control's name, enabled flag and configuration names; also the body of a PUT.
 */
public class SecurityControlDto {

    private String m_name;
    private boolean m_enabled;
    private List<String> m_configurations;

    /**
     * Lets a JSON binder create an empty instance and fill it through the setters.
     */
    public SecurityControlDto() {
    }

    /**
     * Leaves the configuration list null.
     */
    public SecurityControlDto(final String name, final boolean enabled) {
        m_name = name;
        m_enabled = enabled;
    }

    /**
     * Copies the configuration names in the order getConfigurations yields them; a control with no
     * configurations gets an empty list, not null.
     */
    public SecurityControlDto(final ISecurityControl control) {
        this(control.getName(), control.isEnabled());
        m_configurations = new ArrayList<>();
        for (IConfiguration configuration : control.getConfigurations()) {
            m_configurations.add(configuration.getName());
        }
    }

    public String getName() {
        return m_name;
    }

    public void setName(final String name) {
        m_name = name;
    }

    public boolean isEnabled() {
        return m_enabled;
    }

    public void setEnabled(final boolean enabled) {
        m_enabled = enabled;
    }

    public List<String> getConfigurations() {
        return m_configurations;
    }

    public void setConfigurations(final List<String> configurations) {
        m_configurations = configurations;
    }
}
