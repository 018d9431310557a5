/*
 * One node of a coverage tree: a control's entry lists its configurations' entries in the sub
 * list, and those entries have the same type. Every value is set from outside, and no value is
 * derived from another.
 */
package com.belbeno.controls.dto;

import java.util.List;

/**
 * The coverage of a security control (or of one of its configurations) for the executive report.
 */
public class SecurityControlCoverage {

    private String m_name;
    private String m_title;
    private long m_totalAssetsAssessed;
    private long m_totalAssetsCovered;
    /**
     * Stored and never computed from the two counts above, so a caller that sets only the counts
     * leaves this at 0.0 rather than at their ratio or at -1.
     */
    private double m_actualPercentage;
    /**
     * Null until set; the entries are SecurityControlCoverage objects for the control's
     * configurations.
     */
    private List<SecurityControlCoverage> m_subSecurityControlCoverageList;

    public String getName() {
        return m_name;
    }

    public void setName(final String name) {
        m_name = name;
    }

    public String getTitle() {
        return m_title;
    }

    public void setTitle(final String title) {
        m_title = title;
    }

    public long getTotalAssetsAssessed() {
        return m_totalAssetsAssessed;
    }

    public void setTotalAssetsAssessed(final long totalAssetsAssessed) {
        m_totalAssetsAssessed = totalAssetsAssessed;
    }

    public long getTotalAssetsCovered() {
        return m_totalAssetsCovered;
    }

    public void setTotalAssetsCovered(final long totalAssetsCovered) {
        m_totalAssetsCovered = totalAssetsCovered;
    }

    /**
     * @return the percentage covered, -1 when no asset was assessed
     */
    public double getActualPercentage() {
        return m_actualPercentage;
    }

    public void setActualPercentage(final double actualPercentage) {
        m_actualPercentage = actualPercentage;
    }

    public List<SecurityControlCoverage> getSubSecurityControlCoverageList() {
        return m_subSecurityControlCoverageList;
    }

    public void setSubSecurityControlCoverageList(final List<SecurityControlCoverage> subSecurityControlCoverageList) {
        m_subSecurityControlCoverageList = subSecurityControlCoverageList;
    }
}
