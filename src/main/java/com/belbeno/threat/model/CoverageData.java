/*
 * Immutable counts plus a percentage that is passed in, not computed from covered and total.
 * getPercentCovered and getPercentageCovered return the same field; @JsonIgnore on the interface
 * getter stops the value from being written twice, so only "percentCovered" appears in the JSON.
 */
package com.belbeno.threat.model;

import com.belbeno.coveragecalc.spi.coverage.ICoverageSummary;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * How many of the assessed assets are covered, and the percentage that makes.
 */
public class CoverageData implements ICoverageSummary {

    private final long m_covered;
    private final long m_total;
    private final double m_percentCovered;

    public CoverageData(final long covered, final long total, final double percentCovered) {
        m_covered = covered;
        m_total = total;
        m_percentCovered = percentCovered;
    }

    @Override
    public long getCovered() {
        return m_covered;
    }

    @Override
    public long getTotal() {
        return m_total;
    }

    public double getPercentCovered() {
        return m_percentCovered;
    }

    @Override
    @JsonIgnore
    public double getPercentageCovered() {
        return m_percentCovered;
    }
}
