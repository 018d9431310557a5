package com.belbeno.controls.api.resource;

import com.belbeno.threat.model.CoverageData;

import java.util.Date;

/**
 * Describes a resource that which is historically covered and for which coverage details are available
 */
public abstract class AssessmentCoverageResource extends NamedResource {
    private Date m_assessmentTimestamp;
    private CoverageData m_coverage;

    /**
     * @return The timestamp of assessment
     */
    public Date getAssessmentTimestamp() {
        return m_assessmentTimestamp;
    }

    /**
     * @param timestamp The timestamp of assessment
     */
    public void setAssessmentTimestamp(final Date timestamp) {
        // Stored as passed; nothing here ties this timestamp to the coverage snapshot, so callers
        // must set both together.
        m_assessmentTimestamp = timestamp;
    }

    /**
     * Return historical coverage for a specific point in time
     */
    public CoverageData getCoverage() {
        return m_coverage;
    }

    public void setCoverage(final CoverageData coverage) {
        // Holds the coverage as of the assessment timestamp; null until set.
        m_coverage = coverage;
    }
}
