/*
 * Serves threat vectors as JSON, with a grade taken from the calculator: all vectors, the vectors
 * of one threat, or one vector by name. Each endpoint reads the most recent assessment context and
 * runs calculateResultsByThreatVector for each vector against it. The result goes to
 * createThreatVectorResource, which keeps only the floored score as the grade. Vectors for a
 * threat come from the resolved IThreat, while the full list comes from the threat vector service.
 */
package com.belbeno.controls.api.controller;

import com.belbeno.controls.api.resource.ResourceNotFoundException;
import com.belbeno.controls.api.resource.ResourceResolver;
import com.belbeno.controls.api.resource.ThreatVectorResource;
import com.belbeno.coveragecalc.spi.results.IResults;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.IThreatVector;
import com.belbeno.threat.service.AssessmentContext;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.CalculatorService;
import com.belbeno.threat.service.ThreatService;
import com.belbeno.threat.service.ThreatVectorService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@ApiEndpointController

public class ThreatVectorEndpointController {

    @RequestMapping(value = "/threats/{threat}/threat_vectors", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public List<ThreatVectorResource> findThreatVectorsByThreat(@PathVariable("threat") String threatName,
            Locale locale) throws IOException, ResourceNotFoundException {
        // Read once per request so every vector in the list is scored against the same assessment
        // context.
        AssessmentContext assessmentContext = m_assessmentService.findMostRecentContext();
        IThreat threat = ResourceResolver.resolveThreat(threatName, m_threatService);
        List<ThreatVectorResource> vectorResources = new ArrayList<>();
        // The vectors come from the resolved threat object itself, not from a separate service
        // lookup.
        for (IThreatVector vector : threat.getThreatVectors()) {
            IResults calculatorResults = m_calculatorService.calculateResultsByThreatVector(assessmentContext, vector);
            vectorResources.add(createThreatVectorResource(vector, calculatorResults, locale));
        }
        return vectorResources;
    }

    @RequestMapping(value = "/threat_vectors", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public List<ThreatVectorResource> findThreatVectors(Locale locale) throws IOException, ResourceNotFoundException {

        AssessmentContext assessmentContext = m_assessmentService.findMostRecentContext();
        List<ThreatVectorResource> vectorResources = new ArrayList<>();
        // All known vectors, independent of any threat, each scored in turn below.
        Collection<IThreatVector> vectors  = m_threatVectorService.findAllThreatVectors();
        for (IThreatVector vector : vectors) {
            IResults calculatorResults = m_calculatorService.calculateResultsByThreatVector(assessmentContext, vector);
            vectorResources.add(createThreatVectorResource(vector, calculatorResults, locale));
        }
        return vectorResources;
    }

    @RequestMapping(value = "/threat_vectors/{threat_vector}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public ThreatVectorResource findThreatVector(@PathVariable("threat_vector") String threatVectorName,
            Locale locale) throws IOException, ResourceNotFoundException {

        // The context is read before the name is resolved; the calculation runs only once both are
        // in hand.
        AssessmentContext assessmentContext = m_assessmentService.findMostRecentContext();
        IThreatVector threatVector = ResourceResolver.resolveThreatVector(threatVectorName, m_threatVectorService);

        IResults calculatorResults = m_calculatorService.calculateResultsByThreatVector(assessmentContext, threatVector);
        return createThreatVectorResource(threatVector, calculatorResults, locale);
    }

    private ThreatVectorResource createThreatVectorResource(IThreatVector threatVector, IResults calculatorResults,
                                                              Locale locale) throws IOException {
        // Only the name, locale and grade reach the resource; other calculator results are not
        // carried over.
        ThreatVectorResource threatVectorResource = ThreatVectorResource.create(threatVector.getName(), locale);

        Double threatScore = calculatorResults.getScore();
        // Math.floor followed by the int cast gives the largest whole number not above the score.
        // For example, 3.7 becomes 3, 3.0 stays 3 and -0.5 becomes -1, so a fractional part is
        // always dropped downward rather than rounded.
        threatVectorResource.setGrade((int) Math.floor(threatScore));
        return threatVectorResource;
    }

    @Autowired
    private ThreatService m_threatService;

    @Autowired
    private ThreatVectorService m_threatVectorService;

    @Autowired
    private CalculatorService m_calculatorService;

    @Autowired
    private AssessmentService m_assessmentService;
}
