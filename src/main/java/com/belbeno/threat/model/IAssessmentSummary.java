package com.belbeno.threat.model;

/**
 * The outcome of one assessment for one configuration.
 */
public interface IAssessmentSummary {

    CoverageData getCoverage();
}
