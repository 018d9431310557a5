/*
 * Builds the control coverage tree for display. It takes the most recent assessment context once
 * and has the coverage summary service summarise every control for it. Then, for each control, it
 * creates a top entry from that summary and one child entry per configuration, drawn from the
 * context's assessment of that configuration. Titles come from the JSON resource bundle under a
 * "securitycontrol." or "configuration." prefix. The class is a static utility whose private
 * constructor stops it from being instantiated.
 */
package com.belbeno.threat.service.util;

import com.belbeno.controls.dto.JSONResourceBundleControl;
import com.belbeno.controls.dto.SecurityControlCoverage;
import com.belbeno.coveragecalc.spi.coverage.ICoverageSummaries;
import com.belbeno.coveragecalc.spi.coverage.ICoverageSummary;
import com.belbeno.threat.model.IAssessmentSummary;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.service.AssessmentContext;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.ICoverageSummaryService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Maps security controls, and each of their configurations, to their coverage in the most recent
 * assessment.
 */
public final class SecurityControlCoverageDataMapper {

    private static final JSONResourceBundleControl ms_control = new JSONResourceBundleControl();

    private SecurityControlCoverageDataMapper() {
    }

    /**
     * @return one coverage per control, in the given order, with a sub list per configuration;
     * figures are 0 for what the most recent assessment (if any) did not assess
     */
    public static Set<SecurityControlCoverage> mapSecurityControls(final Collection<ISecurityControl> controls,
            final AssessmentService assessmentService, final ICoverageSummaryService coverageSummaryService,
            final Locale locale) {
        AssessmentContext context = assessmentService.findMostRecentContext();
        // When there is no assessment at all, summaries stay null and every entry, top or child,
        // is built without figures instead of failing.
        ICoverageSummaries summaries = (context != null) ? coverageSummaryService.createControlCoverageSummary(context)
                : null;
        // A LinkedHashSet keeps the entries in the order the controls are given.
        Set<SecurityControlCoverage> coverages = new LinkedHashSet<>();
        for (ISecurityControl control : controls) {
            SecurityControlCoverage coverage = create("securitycontrol.", control.getName(),
                    (summaries != null) ? summaries.getSummary(control.getName()) : null, locale);
            List<SecurityControlCoverage> subCoverages = new ArrayList<>();
            for (IConfiguration configuration : control.getConfigurations()) {
                // A configuration the context holds no assessment for yields null here, so its
                // child entry is built with a name and title only.
                IAssessmentSummary summary = (context != null) ? context.findConfigurationAssessment(configuration)
                        : null;
                subCoverages.add(create("configuration.", configuration.getName(),
                        (summary != null) ? summary.getCoverage() : null, locale));
            }
            coverage.setSubSecurityControlCoverageList(subCoverages);
            coverages.add(coverage);
        }
        return coverages;
    }

    private static SecurityControlCoverage create(final String prefix, final String name,
            final ICoverageSummary summary, final Locale locale) {
        SecurityControlCoverage coverage = new SecurityControlCoverage();
        coverage.setName(name);
        coverage.setTitle(ms_control.getTitle(prefix, name, locale));
        // With a null summary the total, covered and percentage setters are never called, so those
        // fields keep whatever SecurityControlCoverage starts them with.
        if (summary != null) {
            coverage.setTotalAssetsAssessed(summary.getTotal());
            coverage.setTotalAssetsCovered(summary.getCovered());
            coverage.setActualPercentage(summary.getPercentageCovered());
        }
        return coverage;
    }
}
