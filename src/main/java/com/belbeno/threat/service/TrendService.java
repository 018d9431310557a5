/*
 * Builds time series for trend charts from the assessment contexts in the DataStore. findContexts
 * keeps the contexts whose assessment time lies within the bounds, in the store's order. Coverage
 * trends read one configuration's coverage per context. Grade trends turn a control scope, either
 * a threat's distinct controls or one vector's controls, into configuration names, then pair each
 * context's coverage of those names with the calculator's score for the same scope.
 */
package com.belbeno.threat.service;

import com.belbeno.controls.api.resource.ResourceResolver;
import com.belbeno.coveragecalc.spi.results.IResults;
import com.belbeno.threat.model.CoverageData;
import com.belbeno.threat.model.CoverageTrendPoint;
import com.belbeno.threat.model.GradeTrendPoint;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.IThreatVector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * One point per assessment whose time lies in [start, end], oldest first.
 */
@Service
public class TrendService {

    public List<CoverageTrendPoint> getCoverageTrends(final String configurationName, final Date start, final Date end) {
        List<CoverageTrendPoint> points = new ArrayList<>();
        for (AssessmentContext context : findContexts(start, end)) {
            points.add(new CoverageTrendPoint(context.getAssessment().getAssessmentTime(),
                    context.getCoverage(Collections.singleton(configurationName), Collections.emptySet())));
        }
        return points;
    }

    public List<GradeTrendPoint> getThreatTrends(final IThreat.Type threatType, final Date start, final Date end) {
        return getGradeTrends(CalculatorService.findThreatScope(m_store.getThreats().get(threatType)), start, end);
    }

    public List<GradeTrendPoint> getThreatVectorTrends(final String vectorName, final Date start, final Date end) {
        IThreatVector vector = m_store.getThreatVectors().get(vectorName);
        return getGradeTrends(vector.getSecurityControls(), start, end);
    }

    private List<GradeTrendPoint> getGradeTrends(final Collection<ISecurityControl> scope, final Date start, final Date end) {
        List<String> configurations = new ArrayList<>();
        for (ISecurityControl control : scope) {
            // Names are appended per control without removing duplicates, so a configuration
            // shared by two controls is listed twice in what getCoverage receives.
            configurations.addAll(ResourceResolver.findConfigurationNames(control));
        }
        List<GradeTrendPoint> points = new ArrayList<>();
        for (AssessmentContext context : findContexts(start, end)) {
            CoverageData coverage = context.getCoverage(configurations, Collections.emptySet());
            // The score is worked out for the same context and scope as the coverage above, with
            // an empty second set, so each point's coverage and score describe the same
            // assessment.
            IResults results = m_calculatorService.calculate(context, scope, Collections.emptySet());
            points.add(new GradeTrendPoint(context.getAssessment().getAssessmentTime(), coverage, results.getScore()));
        }
        return points;
    }

    private List<AssessmentContext> findContexts(final Date start, final Date end) {
        List<AssessmentContext> contexts = new ArrayList<>();
        for (AssessmentContext context : m_store.getContexts()) {
            Date time = context.getAssessment().getAssessmentTime();
            // Both bounds are inclusive: before and after are strict, so a time equal to start or
            // to end is kept.
            if (!time.before(start) && !time.after(end)) {
                contexts.add(context);
            }
        }
        return contexts;
    }

    @Autowired
    private DataStore m_store;
    @Autowired
    private CalculatorService m_calculatorService;
}
