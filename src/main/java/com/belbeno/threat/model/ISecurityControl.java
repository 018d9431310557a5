package com.belbeno.threat.model;

import java.util.Collection;

/**
 * A security control, made of configurations checked on each asset; a team may disable it.
 */
public interface ISecurityControl {

    String getName();

    /**
     * @return the configurations that make up this control
     */
    Collection<IConfiguration> getConfigurations();

    /**
     * @return true if the control is enabled for the team
     */
    boolean isEnabled();

    void setEnabled(boolean enabled);
}
