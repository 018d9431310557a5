package com.belbeno.threat.model;

/**
 * The state found for one configuration on an asset.
 */
public interface IConfigurationFinding {

    String getConfigurationName();

    ConfigurationStates getState();
}
