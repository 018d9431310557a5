package com.belbeno.threat.model;

/**
 * A setting checked on each asset; it belongs to one security control.
 */
public interface IConfiguration {

    String getName();

    /**
     * @return the threat whose vector holds this configuration's control
     */
    IThreat getThreat();

    /**
     * @return the security control this configuration belongs to
     */
    ISecurityControl getSecurityControl();
}
