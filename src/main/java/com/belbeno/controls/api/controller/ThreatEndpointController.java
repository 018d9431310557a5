/*
 * Serves threats as JSON, either all threats for the request locale or one threat picked by name.
 * Both endpoints read Threat DTOs from the threat service and copy only the name and grade into a
 * ThreatResource created for the locale.
 */
package com.belbeno.controls.api.controller;

import com.belbeno.controls.api.resource.ThreatResource;
import com.belbeno.controls.dto.Threat;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.CalculatorService;
import com.belbeno.threat.service.ThreatService;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Provides the endpoint to retrieve data for a threat.
 *
 */
@ApiEndpointController

public class ThreatEndpointController {

    @RequestMapping(value = "/threats", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public List<ThreatResource> findThreats(URI uri, Locale locale) throws IOException {
        // The locale goes both to the service here and to each ThreatResource.create call below.
        Collection<Threat> threats = m_threatService.getThreats(locale);
        List<ThreatResource> threatResources = new ArrayList<>();
        for(Threat threat : threats ){
            ThreatResource currentThreat = ThreatResource.create(threat.getName(), locale);
            // Grade is the only field copied beyond the name.
            currentThreat.setGrade(threat.getGrade());
            threatResources.add(currentThreat);
        }
        return threatResources;
    }

    @RequestMapping(value = "/threats/{threat}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ThreatResource findThreat(@PathVariable("threat") String threatName, URI uri, Locale locale)
            throws IOException, IllegalArgumentException {
        // The path text is mapped to a threat type with getThreatType, because the service lookup
        // takes the type rather than the raw name.
        IThreat.Type threatType = IThreat.Type.getThreatType( threatName );
        Threat threat = m_threatService.getThreat(threatType,locale);
        ThreatResource threatResource = ThreatResource.create(threat.getName(), locale);
        // Same name and grade copy as the list endpoint, so single and listed threats have the
        // same shape.
        threatResource.setGrade(threat.getGrade());
        return threatResource;
    }

    @Autowired
    private ThreatService m_threatService;

    @Autowired
    private CalculatorService m_calculatorService;

    @Autowired
    private AssessmentService m_assessmentService;
}
