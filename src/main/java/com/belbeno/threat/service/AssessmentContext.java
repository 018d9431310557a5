package com.belbeno.threat.service;

import com.belbeno.threat.model.ConfigurationCoverageDetails;
import com.belbeno.threat.model.ConfigurationStates;
import com.belbeno.threat.model.CoverageData;
import com.belbeno.threat.model.IAssessment;
import com.belbeno.threat.model.IAssessmentSummary;
import com.belbeno.threat.model.IConfiguration;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * One assessment with its findings: asset UUID to configuration name to finding.
 */
public class AssessmentContext {

    private final IAssessment m_assessment;
    private final Map<String, Map<String, ConfigurationCoverageDetails>> m_findings;

    public AssessmentContext(final long id, final Date assessmentTime, final boolean assessing,
            final Map<String, Map<String, ConfigurationCoverageDetails>> findings) {
        m_assessment = new IAssessment() {
            @Override
            public long getID() {
                return id;
            }

            @Override
            public Date getAssessmentTime() {
                return assessmentTime;
            }

            @Override
            public boolean isAssessing() {
                return assessing;
            }
        };
        m_findings = (findings != null) ? findings : Collections.emptyMap();
    }

    public IAssessment getAssessment() {
        return m_assessment;
    }

    /**
     * @return asset UUID to configuration name to finding
     */
    public Map<String, Map<String, ConfigurationCoverageDetails>> getFindings() {
        return m_findings;
    }

    /**
     * @return the coverage of the configuration, null when no asset has a finding for it
     */
    public IAssessmentSummary findConfigurationAssessment(final IConfiguration configuration) {
        CoverageData coverage = getCoverage(Collections.singleton(configuration.getName()), Collections.emptySet());
        return (coverage.getTotal() == 0) ? null : () -> coverage;
    }

    /**
     * The assets with a finding for at least one of the configurations are assessed; those whose
     * finding is CONFIGURED for every one of them are covered. A configuration in assumeConfigured
     * counts as CONFIGURED on every asset of this assessment.
     */
    public CoverageData getCoverage(final Collection<String> configurations, final Collection<String> assumeConfigured) {
        long total = 0;
        long covered = 0;
        for (Map<String, ConfigurationCoverageDetails> assetFindings : m_findings.values()) {
            boolean assessed = false;
            boolean allConfigured = true;
            for (String configuration : configurations) {
                ConfigurationCoverageDetails finding = assetFindings.get(configuration);
                if (assumeConfigured.contains(configuration)) {
                    assessed = true;
                } else if (finding != null) {
                    assessed = true;
                    allConfigured &= finding.getState() == ConfigurationStates.CONFIGURED;
                } else {
                    allConfigured = false;
                }
            }
            if (assessed) {
                total++;
                covered += allConfigured ? 1 : 0;
            }
        }
        return new CoverageData(covered, total, (total == 0) ? 0 : 100.0 * covered / total);
    }
}
