/*
 * Ranks guidance for a facet by scoring the facet's controls in the most recent completed
 * assessment twice, once as found and once with each guidance's configurations taken as
 * CONFIGURED, and using the difference as that guidance's delta. retrieveGuidance does the
 * ranking; getGuidances and getStepsToNext pick the most specific named facet, then turn the
 * ranked list into localized DTOs or into a count of steps to the next grade boundary. Scoring
 * goes through CalculatorService and ConfigurationService, and the model comes from the shared
 * DataStore.
 */
package com.belbeno.threat.service;

import com.belbeno.controls.dto.Guidance;
import com.belbeno.controls.dto.JSONResourceBundleControl;
import com.belbeno.coveragecalc.spi.results.IResults;
import com.belbeno.threat.model.ConfigurationCoverageDetails;
import com.belbeno.threat.model.ConfigurationStates;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.IGuidance;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.model.IThreat;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Ranks guidance by how much fixing its configurations would raise the score of a facet's scope
 * in the most recent assessment.
 */
@Service
public class GuidanceService {

    /**
     * Grade boundaries, lowest first.
     */
    private static final int[] GRADE_BOUNDARIES = {50, 70, 90};

    /**
     * @return the guidance, null when unknown
     */
    public IGuidance findGuidanceByName(final String name) {
        return m_store.getGuidance().get(name);
    }

    /**
     * @return the configurations the guidance fixes, empty when unknown
     */
    public Collection<IConfiguration> findAttachedSecurityConfigurations(final String guidanceName) {
        IGuidance guidance = findGuidanceByName(guidanceName);
        // A copy, so callers can change the result without touching the guidance.
        return (guidance != null) ? new ArrayList<>(guidance.getConfigurations()) : new ArrayList<>();
    }

    /**
     * @return the assets of the most recent assessment whose finding for one of the facet's
     * configurations is not CONFIGURED
     */
    public Collection<UUID> getAssetsByFacet(final ThreatFacet facet, final String name) {
        // A linked set so each asset appears once, however many of its configurations fail.
        Set<UUID> uuids = new LinkedHashSet<>();
        AssessmentContext context = m_assessmentService.findMostRecentContext();
        if (context == null) {
            return uuids;
        }
        Collection<IConfiguration> configurations = m_configurationService.getConfigurations(facet, name);
        // Asset keys are parsed as UUIDs, so a key that is not a UUID string throws
        // IllegalArgumentException.
        for (Map.Entry<String, Map<String, ConfigurationCoverageDetails>> asset : context.getFindings().entrySet()) {
            for (IConfiguration configuration : configurations) {
                ConfigurationCoverageDetails finding = asset.getValue().get(configuration.getName());
                // Only an explicit non-CONFIGURED finding counts; an asset with no finding for the
                // configuration is not listed.
                if (finding != null && finding.getState() != ConfigurationStates.CONFIGURED) {
                    uuids.add(UUID.fromString(asset.getKey()));
                }
            }
        }
        return uuids;
    }

    /**
     * Ranks the guidance that shares a configuration with the facet by improvement delta
     * descending, then by name. For a configuration the delta is the change of its member score.
     *
     * @param filterWithPriority keep only guidance whose delta is above 0
     */
    public IGuidanceResults retrieveGuidance(final ThreatFacet facet, final String name, final boolean filterWithPriority) {
        // With no completed assessment the context is null; calculate then scores every case 0, so
        // each delta is 0 and filtered retrieval returns nothing.
        AssessmentContext context = m_assessmentService.findMostRecentContext();
        Collection<ISecurityControl> scope = m_configurationService.findScope(facet, name);
        IResults results = m_calculatorService.calculate(context, scope, Collections.emptySet());
        Collection<IConfiguration> facetConfigurations = m_configurationService.getConfigurations(facet, name);
        Map<String, Double> deltas = new HashMap<>();
        List<IGuidance> guidance = new ArrayList<>();
        for (IGuidance candidate : m_store.getGuidance().values()) {
            // A configuration name unknown to the store gives an empty facet set, so every
            // candidate is skipped here and the member score lookup below is never reached with
            // that name.
            if (Collections.disjoint(candidate.getConfigurations(), facetConfigurations)) {
                continue;
            }
            List<String> fixed = new ArrayList<>();
            for (IConfiguration configuration : candidate.getConfigurations()) {
                fixed.add(configuration.getName());
            }
            // Example: a control with configurations A and B, on four assets where two are fully
            // configured and two fail B, scores 50. Guidance fixing B makes all four covered, so
            // the control scores 100 and the delta is 50. In a threat scope with two controls, the
            // mean moves by 25.
            IResults fixedResults = m_calculatorService.calculate(context, scope, fixed);
            double delta = (facet == ThreatFacet.CONFIGURATION)
                    ? fixedResults.getMemberScore(name).getScore() - results.getMemberScore(name).getScore()
                    : fixedResults.getScore() - results.getScore();
            if (!filterWithPriority || delta > 0) {
                deltas.put(candidate.getName(), delta);
                guidance.add(candidate);
            }
        }
        // Negating the delta sorts the largest improvement first; equal deltas fall back to name
        // order, so deltas 30, 30 and 10 for C, A and B rank as A, C, B.
        guidance.sort(Comparator.comparing((IGuidance g) -> -deltas.get(g.getName())).thenComparing(IGuidance::getName));
        return new IGuidanceResults() {
            @Override
            public IResults getCalculatorResults() {
                return results;
            }

            @Override
            public Map<String, Double> getImprovementGrades() {
                return deltas;
            }

            @Override
            public List<IGuidance> getGuidance() {
                return guidance;
            }
        };
    }

    /**
     * The prioritized guidance of the most specific facet named (nulls narrow nothing), read from
     * its bundles, with its delta, grade (score + delta) and target (score + running sum of
     * deltas).
     */
    public Collection<Guidance> getGuidances(final IThreat.Type threatType, final String threatVectorName,
            final String securityControlName, final String configurationName, final String guidanceName,
            final Locale locale) {
        IGuidanceResults results = retrieveFacetGuidance(threatType, threatVectorName, securityControlName, configurationName);
        // Baseline score of the facet's scope; each DTO's grade and target are built from it.
        double score = results.getCalculatorResults().getScore();
        double target = score;
        List<Guidance> guidances = new ArrayList<>();
        for (IGuidance guidance : results.getGuidance()) {
            // A named guidance filters the output only; the target then holds the score plus that
            // one delta, because skipped entries add nothing.
            if (guidanceName != null && !guidanceName.equals(guidance.getName())) {
                continue;
            }
            // The same string is the bundle base name and the key read from it.
            String bundle = "guidance." + guidance.getName();
            Guidance dto;
            try {
                // ResourceBundle throws MissingResourceException when the bundle or key is absent;
                // this default mapper fails on any DTO property that Guidance lacks.
                dto = ms_mapper.readValue(ResourceBundle.getBundle(bundle, locale, ms_control).getString(bundle),
                        Guidance.class);
            } catch (IOException e) {
                // Parse errors are rethrown unchecked, so one bad bundle ends the whole call.
                throw new UncheckedIOException(e);
            }
            // Example: with score 40 and ranked deltas 20 and 10, the grades are 60 and 50 and the
            // targets are 60 and 70.
            double delta = results.getImprovementGrades().get(guidance.getName());
            target += delta;
            dto.setImprovementDelta(delta);
            dto.setImprovementGrade(score + delta);
            dto.setTargetGrade(target);
            guidances.add(dto);
        }
        return guidances;
    }

    /**
     * @return "stepsToNext": how many prioritized guidance deltas, summed in order, reach
     * "nextGrade", the next grade boundary above the current score; empty when the score is
     * already EXCELLENT or the deltas can't reach it
     */
    public Map<String, Integer> getStepsToNext(final IThreat.Type threatType, final String threatVectorName,
            final String securityControlName, final String configurationName, final Locale locale) {
        IGuidanceResults results = retrieveFacetGuidance(threatType, threatVectorName, securityControlName, configurationName);
        double score = results.getCalculatorResults().getScore();
        Map<String, Integer> steps = new HashMap<>();
        // Only the first boundary above the score is tried. For example, with score 55 the
        // boundary is 70; deltas 10 and 8 bring it to 65 and then 73, giving stepsToNext 2 and
        // nextGrade 70. A score of 90 or more matches no boundary.
        for (int boundary : GRADE_BOUNDARIES) {
            if (boundary > score) {
                int count = 0;
                for (IGuidance guidance : results.getGuidance()) {
                    // The score itself is advanced here, which is safe because the loop ends after
                    // this boundary.
                    score += results.getImprovementGrades().get(guidance.getName());
                    count++;
                    if (score >= boundary) {
                        steps.put("stepsToNext", count);
                        steps.put("nextGrade", boundary);
                        break;
                    }
                }
                // Stops after the first boundary above the score even when the deltas fall short,
                // so no higher boundary is ever tried.
                break;
            }
        }
        return steps;
    }

    /**
     * The most specific non-null name wins: configuration, then control, then vector; threatType
     * is used, and must be non-null, only when all three are null. Filtering is always on, so only
     * guidance with a positive delta is returned.
     */
    private IGuidanceResults retrieveFacetGuidance(final IThreat.Type threatType, final String threatVectorName,
            final String securityControlName, final String configurationName) {
        if (configurationName != null) {
            return retrieveGuidance(ThreatFacet.CONFIGURATION, configurationName, true);
        }
        if (securityControlName != null) {
            return retrieveGuidance(ThreatFacet.SECURITY_CONTROL, securityControlName, true);
        }
        if (threatVectorName != null) {
            return retrieveGuidance(ThreatFacet.THREAT_VECTOR, threatVectorName, true);
        }
        return retrieveGuidance(ThreatFacet.THREAT, threatType.getName(), true);
    }

    private static final ObjectMapper ms_mapper = new ObjectMapper();
    private static final JSONResourceBundleControl ms_control = new JSONResourceBundleControl();

    @Autowired
    private DataStore m_store;
    @Autowired
    private AssessmentService m_assessmentService;
    @Autowired
    private ConfigurationService m_configurationService;
    @Autowired
    private CalculatorService m_calculatorService;
}
