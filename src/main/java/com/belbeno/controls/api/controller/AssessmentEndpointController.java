/*
 * Exposes assessments as JSON, either as a full list or looked up by numeric ID. Both handlers
 * read through the injected AssessmentService and convert each IAssessment with
 * createAssessmentResource, which copies its ID, assessment time and assessing flag. An unknown ID
 * raises ResourceNotFoundException, which EndpointExceptionHandler answers with 404.
 */
package com.belbeno.controls.api.controller;

import com.belbeno.controls.api.resource.AssessmentResource;
import com.belbeno.controls.api.resource.ResourceNotFoundException;
import com.belbeno.threat.model.IAssessment;
import com.belbeno.threat.service.AssessmentService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Mapped under both /api and /api/1.0 through ApiEndpointController, so /assessments answers at
 * /api/assessments and /api/1.0/assessments.
 */
@ApiEndpointController
public class AssessmentEndpointController {

    @RequestMapping(
            value = "/assessments",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public List<AssessmentResource> findAssessments(URI uri) {
        // Every assessment from the service is converted, unpaged, in the iteration order of the
        // service's collection; when there are none the response is an empty JSON array.
        List<AssessmentResource> assessmentResources = new ArrayList<>();

        Collection<IAssessment> assessments = m_assessmentService.findAllAssessments();
        for (IAssessment assessment : assessments) {
            assessmentResources.add(createAssessmentResource(assessment));
        }

        return assessmentResources;
    }

    @RequestMapping(
            value = "/assessments/{assessment_id}",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public AssessmentResource findAssessment(@PathVariable("assessment_id") Long assessmentId, URI uri)
            throws ResourceNotFoundException {

        IAssessment assessment = m_assessmentService.findAssessmentById(assessmentId);
        // A null from findAssessmentById is the only not-found signal this handler checks.
        if (assessment == null) {
            throw new ResourceNotFoundException("The ID: " + assessmentId + " could not be resolved to an " +
                    "assessment.");
        }

        return createAssessmentResource(assessment);
    }

    private AssessmentResource createAssessmentResource(IAssessment assessment) {
        AssessmentResource assessmentResource = new AssessmentResource();
        assessmentResource.setId(assessment.getID());
        assessmentResource.setTimestamp(assessment.getAssessmentTime());
        assessmentResource.setAssessing(assessment.isAssessing());
        return assessmentResource;
    }

    /**
     * Injected by Spring into the field, and both handlers read it on every request.
     */
    @Autowired
    private AssessmentService m_assessmentService;
}
