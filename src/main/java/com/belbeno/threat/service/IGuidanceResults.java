package com.belbeno.threat.service;

import com.belbeno.coveragecalc.spi.results.IResults;
import com.belbeno.threat.model.IGuidance;

import java.util.List;
import java.util.Map;

/**
 * The guidance for a facet, best first, with the scores it was ranked against.
 */
public interface IGuidanceResults {

    /**
     * @return the scores of the facet's scope in the most recent assessment
     */
    IResults getCalculatorResults();

    /**
     * @return guidance name to the score its configurations would add once fixed
     */
    Map<String, Double> getImprovementGrades();

    /**
     * @return the guidance, by improvement delta descending, then by name
     */
    List<IGuidance> getGuidance();
}
