package com.belbeno.controls.report;

/**
 * Defines the various report types available
 */
public enum ReportType
{
    /**
     * The executive report
     */
    EXECUTIVE("Executive"),

    /**
     * Report type pertaining to asset data
     */
    ASSET_DATA("Asset Data"),

    /**
     * Report type pertaining to deployment and coverage
     */
    DEPLOYMENT_COVERAGE("Deployment and Coverage");


    /**
     * Readable report type name, used in product statistics and in log messages when a statistic
     * cannot be written.
     */
    final String m_formattedName;

    private ReportType(final String formattedName)
    {
        m_formattedName = formattedName;
    }

    public String getFormattedName()
    {
        return m_formattedName;
    }

}
