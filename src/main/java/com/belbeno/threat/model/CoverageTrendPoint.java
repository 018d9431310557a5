/*
 * Pairs a date with the coverage measured at it, both held in final fields set by the constructor;
 * GradeTrendPoint extends it with a grade.
 */
package com.belbeno.threat.model;

import java.util.Date;

/**
 * The coverage at the time of one assessment.
 */
public class CoverageTrendPoint {

    private final Date m_date;
    private final CoverageData m_coverage;

    public CoverageTrendPoint(final Date date, final CoverageData coverage) {
        m_date = date;
        m_coverage = coverage;
    }

    public Date getDate() {
        return m_date;
    }

    public CoverageData getCoverage() {
        return m_coverage;
    }
}
