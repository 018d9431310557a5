package com.belbeno.controls.report;

/**
 * Defines the formats reports can be generated in.
 */
public enum ReportFormat
{
    /**
     * Comma separated values
     */
    CSV,

    /**
     * Portable Document Format
     */
    PDF

}
