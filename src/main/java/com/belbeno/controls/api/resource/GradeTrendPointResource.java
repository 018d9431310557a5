/*
 * Holds one immutable point of a grade trend: a date, a total asset count and a grade.
 */
package com.belbeno.controls.api.resource;

import com.belbeno.threat.model.GradeTrendPoint;

import java.util.Date;

public class GradeTrendPointResource {

    private final Date m_date;
    private final long m_totalAssets;
    private final double m_grade;

    public GradeTrendPointResource(final Date date, final long totalAssets, final double grade) {
        m_date = date;
        m_totalAssets = totalAssets;
        m_grade = grade;
    }

    /**
     * Takes the date and grade from the point and the total asset count from its coverage data.
     */
    public GradeTrendPointResource(final GradeTrendPoint gtp) {
        this(gtp.getDate(), gtp.getCoverage().getTotal(), gtp.getGrade());
    }

    public Date getAssessmentTimestamp() {
        return m_date;
    }

    public long getTotalAssets() {
        return m_totalAssets;
    }

    public double getGrade() {
        return m_grade;
    }
}
