package com.belbeno.threat.model;

/**
 * Risk levels of an asset, by its risk score.
 */
public enum Risk {
    UNKNOWN,
    LOW,
    MEDIUM,
    HIGH;

    /**
     * @param score a risk score
     * @return UNKNOWN below 0, LOW below 4, MEDIUM below 7, else HIGH
     */
    public static Risk getRiskForScore(final double score) {
        if (score < 0) {
            return UNKNOWN;
        }
        if (score < 4) {
            return LOW;
        }
        return (score < 7) ? MEDIUM : HIGH;
    }
}
