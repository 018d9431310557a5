package com.belbeno.coveragecalc.spi.coverage;

/**
 * The coverage of each security control in one assessment.
 */
public interface ICoverageSummaries {

    /**
     * @return the coverage of the named control, null when none of its configurations was assessed
     */
    ICoverageSummary getSummary(String securityControlName);
}
