/*
 * Serves the coverage view of security controls as JSON, for all controls or for one named
 * control. Each request reads the most recent assessment context once. Then, for each control, it
 * asks the coverage summary service for that context's per-control summaries and picks the one
 * stored under the control's name. createSecurityControlResource combines the control's name and
 * enabled flag with the summary's covered, total and percentage figures and the assessment time.
 * When there is no context, no summary is fetched and each resource carries only its name and
 * enabled state.
 */
package com.belbeno.controls.api.controller;

import com.belbeno.controls.api.resource.ResourceNotFoundException;
import com.belbeno.controls.api.resource.ResourceResolver;
import com.belbeno.controls.api.resource.SecurityControlResource;
import com.belbeno.coveragecalc.spi.coverage.ICoverageSummaries;
import com.belbeno.coveragecalc.spi.coverage.ICoverageSummary;
import com.belbeno.threat.model.CoverageData;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.service.AssessmentContext;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.ICoverageSummaryService;
import com.belbeno.threat.service.SecurityControlService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Provides the endpoint to retrieve coverage data for a security control.
 *
 */
@ApiEndpointController

public class SecurityControlCoverageEndpointController {

    @RequestMapping(value = "/coverage/security_controls", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public List<SecurityControlResource> findSecurityControls(Locale locale) throws IOException, ResourceNotFoundException {
        // Fetched once before the loop so every control in the response is measured against the
        // same assessment.
        AssessmentContext context = m_assessmentService.findMostRecentContext();

        List<SecurityControlResource> controlResources = new ArrayList<>();
        Collection<ISecurityControl> controls = m_securityControlService.findAllSecurityControls();
        for (ISecurityControl control : controls) {
            // A null context skips the coverage lookup entirely; the control still appears in the
            // list, only without coverage data.
            ICoverageSummary summary = (context != null ? getSecurityControlsAssessment(control, context) : null);
            controlResources.add(createSecurityControlResource(control, context, summary, locale));
        }

        return controlResources;
    }

    @RequestMapping(value = "/coverage/security_controls/{security_control}",
                    method = RequestMethod.GET,
                    produces = "application/json")
    @ResponseBody
    public SecurityControlResource findSecurityControl(@PathVariable("security_control") String securityControlName,
                                               Locale locale) throws IOException, ResourceNotFoundException {
        ISecurityControl control = ResourceResolver.resolveSecurityControl(securityControlName, m_securityControlService);
        AssessmentContext context = m_assessmentService.findMostRecentContext();
        // Same null rule as the list endpoint: without a recent context, the single resource
        // carries no coverage.
        ICoverageSummary summary = (context != null ? getSecurityControlsAssessment(control, context) : null);
        return createSecurityControlResource(control, context, summary, locale);
    }

    private SecurityControlResource createSecurityControlResource(ISecurityControl control, AssessmentContext context,
                                                      ICoverageSummary summary, Locale locale) throws IOException {
        SecurityControlResource controlResource = SecurityControlResource.create(control.getName(), locale);
        // Coverage and timestamp are set together or not at all. A null summary, whether from a
        // missing context or from no summary under this control's name, leaves both unset. A
        // non-null summary can only come from a non-null context, so getAssessment here always has
        // a context to read.
        if (summary != null) {
            Date assessmentTimestamp = context.getAssessment().getAssessmentTime();
            CoverageData coverage = new CoverageData(summary.getCovered(), summary.getTotal(), summary.getPercentageCovered());
            controlResource.setCoverage(coverage);
            controlResource.setAssessmentTimestamp(assessmentTimestamp);
        }
        // The enabled flag is copied in every case, with or without coverage.
        controlResource.setEnabled(control.isEnabled());

        return controlResource;
    }

    private ICoverageSummary getSecurityControlsAssessment(ISecurityControl control, AssessmentContext context) {
        // Builds the summaries for the whole context on each call and keeps only the entry for
        // this control's name, so listing N controls makes N such calls.
        ICoverageSummaries summaries = m_coverageSummaryService.createControlCoverageSummary(context);
        return summaries.getSummary(control.getName());
    }

    @Autowired
    private SecurityControlService m_securityControlService;

    @Autowired
    private AssessmentService m_assessmentService;

    @Autowired
    private ICoverageSummaryService m_coverageSummaryService;
}
