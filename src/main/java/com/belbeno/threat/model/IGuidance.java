package com.belbeno.threat.model;

import java.util.Collection;

/**
 * Guidance that tells how to fix a set of configurations.
 */
public interface IGuidance {

    String getName();

    /**
     * @return the configurations this guidance fixes, never empty
     */
    Collection<IConfiguration> getConfigurations();
}
