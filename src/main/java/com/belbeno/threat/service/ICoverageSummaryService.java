package com.belbeno.threat.service;

import com.belbeno.coveragecalc.spi.coverage.ICoverageSummaries;

/**
 * Coverage of the security controls in an assessment.
 */
public interface ICoverageSummaryService {

    ICoverageSummaries createControlCoverageSummary(AssessmentContext context);
}
