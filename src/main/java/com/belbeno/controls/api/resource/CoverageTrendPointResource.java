/*
 * Holds one immutable point of a coverage trend: a date, covered and total asset counts, and a
 * percentage, filled either directly or copied from a CoverageTrendPoint.
 */
package com.belbeno.controls.api.resource;

import com.belbeno.threat.model.CoverageTrendPoint;

import java.util.Date;

public class CoverageTrendPointResource {

    private final Date m_date;
    private final long m_totalAssets;
    private final long m_coveredAssets;
    private final double m_coveredPercentage;

    public CoverageTrendPointResource(final Date date, final long coveredAssets, final long totalAssets, final double coveredPercentage) {
        m_date = date;
        m_coveredAssets = coveredAssets;
        m_totalAssets = totalAssets;
        m_coveredPercentage = coveredPercentage;
    }

    /**
     * Reads the date and the three coverage figures from the point; the percentage is copied as
     * given, not recomputed from covered and total.
     */
    public CoverageTrendPointResource(final CoverageTrendPoint ctp) {
        this(ctp.getDate(), ctp.getCoverage().getCovered(), ctp.getCoverage().getTotal(), ctp.getCoverage().getPercentCovered());
    }

    public Date getAssessmentTimestamp() {
        return m_date;
    }

    public long getTotalAssets() {
        return m_totalAssets;
    }
    
    public long getCoveredAssets() {
        return m_coveredAssets;
    }

    public double getCoveredPercentage() {
        return m_coveredPercentage;
    }
}
