package com.belbeno.threat.model;

import java.util.Collection;

/**
 * A way a threat reaches assets; it is countered by security controls.
 */
public interface IThreatVector {

    String getName();

    /**
     * @return the threat this vector belongs to
     */
    IThreat getThreat();

    /**
     * @return the security controls that counter this vector
     */
    Collection<ISecurityControl> getSecurityControls();
}
