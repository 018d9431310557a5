package com.belbeno.threat.service;

import com.belbeno.controls.api.resource.ResourceResolver;
import com.belbeno.coveragecalc.spi.coverage.ICoverageSummaries;
import com.belbeno.coveragecalc.spi.results.IGroupScore;
import com.belbeno.coveragecalc.spi.results.IMemberScore;
import com.belbeno.coveragecalc.spi.results.IResults;
import com.belbeno.threat.model.CoverageData;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.IThreatVector;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Scores a scope of security controls: a configuration scores its coverage percent, an enabled
 * control the coverage percent of its configurations (a disabled one 0), and the scope the mean of
 * its controls' scores.
 */
@Service
public class CalculatorService implements ICoverageSummaryService {

    /**
     * @param context the assessment, null for the most recent one
     */
    public IResults calculateOverallResults(final AssessmentContext context, final IThreat.Type threatType) {
        return calculate(resolve(context), findThreatScope(m_store.getThreats().get(threatType)), Collections.emptySet());
    }

    /**
     * @param context the assessment, null for the most recent one
     */
    public IResults calculateResultsByThreatVector(final AssessmentContext context, final IThreatVector vector) {
        return calculate(resolve(context), vector.getSecurityControls(), Collections.emptySet());
    }

    /**
     * Scores the scope in the given assessment; with no assessment every score is 0.
     *
     * @param assumeConfigured configurations taken as CONFIGURED on every assessed asset
     */
    public IResults calculate(final AssessmentContext context, final Collection<ISecurityControl> scope,
            final Collection<String> assumeConfigured) {
        Map<String, Double> groups = new HashMap<>();
        Map<String, Double> members = new HashMap<>();
        double sum = 0;
        for (ISecurityControl control : scope) {
            for (IConfiguration configuration : control.getConfigurations()) {
                members.put(configuration.getName(), (context == null) ? 0
                        : context.getCoverage(Collections.singleton(configuration.getName()), assumeConfigured).getPercentCovered());
            }
            double score = (context == null || !control.isEnabled()) ? 0
                    : context.getCoverage(ResourceResolver.findConfigurationNames(control), assumeConfigured)
                            .getPercentCovered();
            groups.put(control.getName(), score);
            sum += score;
        }
        double score = scope.isEmpty() ? 0 : sum / scope.size();
        return new IResults() {
            @Override
            public Double getScore() {
                return score;
            }

            @Override
            public IGroupScore getGroupScore(final String name) {
                Double group = groups.get(name);
                return (group != null) ? () -> group : null;
            }

            @Override
            public IMemberScore getMemberScore(final String name) {
                Double member = members.get(name);
                return (member != null) ? () -> member : null;
            }
        };
    }

    /**
     * @return the distinct security controls of the threat's vectors
     */
    public static Collection<ISecurityControl> findThreatScope(final IThreat threat) {
        Set<ISecurityControl> controls = new LinkedHashSet<>();
        for (IThreatVector vector : threat.getThreatVectors()) {
            controls.addAll(vector.getSecurityControls());
        }
        return controls;
    }

    /**
     * @return the coverage of each control, null for one none of whose configurations was assessed
     */
    @Override
    public ICoverageSummaries createControlCoverageSummary(final AssessmentContext context) {
        Map<String, CoverageData> summaries = new HashMap<>();
        for (ISecurityControl control : m_store.getSecurityControls().values()) {
            CoverageData coverage = context.getCoverage(ResourceResolver.findConfigurationNames(control),
                    Collections.emptySet());
            summaries.put(control.getName(), (coverage.getTotal() == 0) ? null : coverage);
        }
        return summaries::get;
    }

    private AssessmentContext resolve(final AssessmentContext context) {
        return (context != null) ? context : m_assessmentService.findMostRecentContext();
    }

    @Autowired
    private DataStore m_store;
    @Autowired
    private AssessmentService m_assessmentService;
}
