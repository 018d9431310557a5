package com.belbeno.threat.model;

import java.util.Date;

/**
 * The coverage and the grade of a scope at the time of one assessment.
 */
public class GradeTrendPoint extends CoverageTrendPoint {

    private final double m_grade;

    public GradeTrendPoint(final Date date, final CoverageData coverage, final double grade) {
        super(date, coverage);
        m_grade = grade;
    }

    public double getGrade() {
        return m_grade;
    }
}
