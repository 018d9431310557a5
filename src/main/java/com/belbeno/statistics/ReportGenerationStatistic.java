/*
 * Immutable record of one generated report; all three strings are set by the constructor. toString
 * lays them out as pairs, e.g. "user=u1 report=executive format=pdf", and a null field prints as
 * "null".
 */
package com.belbeno.statistics;

/**
 * A report was generated: by whom, which type, in which format.
 */
public class ReportGenerationStatistic {

    private final String m_userId;
    private final String m_reportType;
    private final String m_format;

    public ReportGenerationStatistic(final String userId, final String reportType, final String format) {
        m_userId = userId;
        m_reportType = reportType;
        m_format = format;
    }

    public String getUserId() {
        return m_userId;
    }

    public String getReportType() {
        return m_reportType;
    }

    public String getFormat() {
        return m_format;
    }

    @Override
    public String toString() {
        return "user=" + m_userId + " report=" + m_reportType + " format=" + m_format;
    }
}
