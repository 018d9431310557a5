package com.belbeno.threat.model;

/**
 * The state of a configuration on an asset.
 */
public enum ConfigurationStates {
    CONFIGURED,
    MISCONFIGURED,
    UNKNOWN
}
