package com.belbeno.threat.service;

/**
 * The kinds of named things guidance, configurations and assets can be looked up by.
 */
public enum ThreatFacet {
    THREAT,
    THREAT_VECTOR,
    SECURITY_CONTROL,
    CONFIGURATION
}
