/*
 * Serves guidance lists and single guidance items with improvement scores. Each list handler
 * checks its path name through ResourceResolver and fetches guidance results for a threat, threat
 * vector, security control or configuration. It takes a base score from the calculator results and
 * passes both to createPrioritizedGuidanceList, which adds each guidance's improvement delta to
 * build per-item and running target grades rounded by enforcePrecision. findGuidance instead
 * scores a single item against the overall results for its threat type.
 */
package com.belbeno.controls.api.controller;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.belbeno.controls.api.resource.GuidanceResource;
import com.belbeno.controls.api.resource.ResourceNotFoundException;
import com.belbeno.controls.api.resource.ResourceResolver;
import com.belbeno.coveragecalc.spi.results.IGroupScore;
import com.belbeno.coveragecalc.spi.results.IMemberScore;
import com.belbeno.coveragecalc.spi.results.IResults;
import com.belbeno.threat.model.IAssessment;
import com.belbeno.threat.model.IGuidance;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.service.AssessmentContext;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.CalculatorService;
import com.belbeno.threat.service.ConfigurationService;
import com.belbeno.threat.service.GuidanceService;
import com.belbeno.threat.service.IGuidanceResults;
import com.belbeno.threat.service.SecurityControlService;
import com.belbeno.threat.service.ThreatFacet;
import com.belbeno.threat.service.ThreatService;
import com.belbeno.threat.service.ThreatVectorService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@ApiEndpointController
public class GuidanceEndpointController 
{
	/**
	 * This is the scale used by enforcePrecision; a value of 1000 keeps three decimal places.
	 */
	public static final double  PRECISION = 1000.0;
	
	@RequestMapping(value = "/threats/{threat}/prioritized_guidance", method = RequestMethod.GET, produces = APPLICATION_JSON_VALUE)
	@ResponseBody
	public List<GuidanceResource> findApplicableGuidanceByThreat(@PathVariable("threat") String threatName, Locale locale) throws IOException, ResourceNotFoundException
	{
		// The assessment is fetched only for its timestamp, which each list item carries when an
		// assessment exists.
		IAssessment     assessment = m_assessmentService.findMostRecentAssessment();
		// The resolved threat is not kept; guidance is retrieved by the raw path name.
		ResourceResolver.resolveThreat(threatName, m_threatService);
		IGuidanceResults  results = m_guidanceService.retrieveGuidance(ThreatFacet.THREAT, threatName, true);
		double          score     = results.getCalculatorResults().getScore();
		
		return createPrioritizedGuidanceList(results, score, assessment, locale);
	}

	@RequestMapping(value = "/threats/{threat}/guidance", method = RequestMethod.GET, produces = APPLICATION_JSON_VALUE)
	@ResponseBody
	public List<GuidanceResource> findAllGuidanceByThreat(@PathVariable("threat") String threatName, Locale locale) throws IOException, ResourceNotFoundException
	{
		ResourceResolver.resolveThreat(threatName, m_threatService);
		// Unlike the prioritized variant, this uses the global results for the threat's type and
		// passes no assessment, so no item gets a timestamp.
		IThreat.Type    threatType = IThreat.Type.getThreatType(threatName);
		IGuidanceResults  results  = ResourceResolver.resolveGlobalGuidanceResults(threatType, m_guidanceService);
		double               score = results.getCalculatorResults().getScore();
		
		return createPrioritizedGuidanceList(results, score, null, locale);
	}
	
	@RequestMapping(value = "/threat_vectors/{threat_vector}/prioritized_guidance", method = RequestMethod.GET, produces = APPLICATION_JSON_VALUE)
	@ResponseBody
	public List<GuidanceResource> findApplicableGuidanceByThreatVector(@PathVariable("threat_vector") String threatVectorName, Locale locale) throws IOException, ResourceNotFoundException
	{
		IAssessment        assessment = m_assessmentService.findMostRecentAssessment();
		ResourceResolver.resolveThreatVector(threatVectorName, m_threatVectorService);
		IGuidanceResults   results  = m_guidanceService.retrieveGuidance(ThreatFacet.THREAT_VECTOR, threatVectorName, true);
		// As for threats, a threat vector's base score is the overall calculator score.
		double             score    = results.getCalculatorResults().getScore();
		
		return createPrioritizedGuidanceList(results, score, assessment, locale);
	}

	@RequestMapping(value = "/security_controls/{security_control}/prioritized_guidance", method = RequestMethod.GET, produces = APPLICATION_JSON_VALUE)
	@ResponseBody
	public List<GuidanceResource> findApplicableGuidanceBySecurityControl(@PathVariable("security_control") String securityControlName, Locale locale) throws IOException, ResourceNotFoundException
	{
		IAssessment       assessment = m_assessmentService.findMostRecentAssessment();
		ResourceResolver.resolveSecurityControl(securityControlName, m_securityControlService);
		IGuidanceResults  results = m_guidanceService.retrieveGuidance(ThreatFacet.SECURITY_CONTROL, securityControlName, true);
		// A control's base score is its group score in the calculator results, keyed by the
		// control name. A missing group falls back to 0.
		IGroupScore       groupScore = results.getCalculatorResults().getGroupScore(securityControlName);
		double            score = (groupScore != null) ? groupScore.getScore() : 0.d;
		
		return createPrioritizedGuidanceList(results, score, assessment, locale);
	}	
	
	@RequestMapping(value = "/configurations/{configuration}/prioritized_guidance", method = RequestMethod.GET, produces = APPLICATION_JSON_VALUE)
	@ResponseBody
	public List<GuidanceResource> findApplicableGuidanceByConfiguration(@PathVariable("configuration") String configurationName, Locale locale) throws IOException, ResourceNotFoundException
	{
		IAssessment        assessment = m_assessmentService.findMostRecentAssessment();
		ResourceResolver.resolveConfiguration(configurationName, m_configurationService);
		// This handler passes false as the last argument where the other prioritized handlers pass
		// true. It scores by the configuration's member score, which is 0 when absent.
		IGuidanceResults   results = m_guidanceService.retrieveGuidance(ThreatFacet.CONFIGURATION, configurationName, false);
		IMemberScore       memberScore = results.getCalculatorResults().getMemberScore(configurationName);
		double             score = (memberScore != null) ? memberScore.getScore() : 0.d;
		
		return createPrioritizedGuidanceList(results, score, assessment, locale);
	}	
		
    @RequestMapping(value = "/guidance/{guidance}", method = RequestMethod.GET, produces = APPLICATION_JSON_VALUE)
    @ResponseBody
	public GuidanceResource findGuidance(@PathVariable("guidance") String guidanceName, Locale locale) throws IOException, ResourceNotFoundException
	{
    	AssessmentContext  context = m_assessmentService.findMostRecentContext();
    	IGuidance          guidance = ResourceResolver.resolveGuidance(guidanceName, m_guidanceService);
		// The overall results are computed against the most recent context, for the threat type of
		// the guidance's first configuration.
		IResults           results = m_calculatorService.calculateOverallResults(context, guidance.getConfigurations().iterator().next().getThreat().getType());
		double             overallScore = results.getScore();
		GuidanceResource   guidanceResource = GuidanceResource.create(guidance.getName(), locale);
		double             delta = getImprovementDelta(guidance);
		// Overall plus delta, or the overall score alone when the delta is the -1 sentinel.
		double             improvementGrade = (delta >= 0.d) ? (overallScore + delta) : overallScore;

	    guidanceResource.setImprovementDelta(delta);
		guidanceResource.setImprovementGrade(improvementGrade);
		// With a single item there is no running sum, so the target equals the improvement grade.
		guidanceResource.setTargetGrade(improvementGrade);
		
		// The timestamp is set only when both a context and its assessment exist.
		if(context != null)
		{
			IAssessment  assessment = context.getAssessment();
			
			if(assessment != null)
			{
				guidanceResource.setAssessmentTimestamp(assessment.getAssessmentTime());
			}
		}
		
		return guidanceResource;
	}
    
    // Returns the guidance's improvement grade, or -1 if none is known
    private double getImprovementDelta(IGuidance guidance)
    {
    	// This looks up the same global results per threat type as findAllGuidanceByThreat, then
    	// reads this guidance's entry in their improvement grades map.
    	IGuidanceResults  guidanceResults = ResourceResolver.resolveGlobalGuidanceResults(guidance.getConfigurations().iterator().next().getThreat().getType(), m_guidanceService);

    	if(guidanceResults != null)
		{
    		Map<String,Double>  grades = guidanceResults.getImprovementGrades();
    		Double              grade = grades.get(guidance.getName());
    		
    		if(grade != null)
    		{
    			return grade;
    		}
		}

    	return -1.d;
    }
    
	/**
	 * Walks the guidance in the order results.getGuidance() returns it. Each item's improvement
	 * grade is the facet score plus its own delta, and its target grade is the facet score plus
	 * the sum of all non-negative deltas so far. A missing delta becomes -1, which adds 0 to the
	 * sum and leaves the grade at the facet score. For example, a score of 5.0 with deltas 0.4,
	 * none and 0.25 gives grades 5.4, 5.0 and 5.25, and targets 5.4, 5.4 and 5.65.
	 */
	private List<GuidanceResource> createPrioritizedGuidanceList(IGuidanceResults results, double overallFacetScore, IAssessment assessment, Locale locale) throws IOException
	{
		List<GuidanceResource>  prioritizedList = new ArrayList<>();
		Map<String,Double>  deltas = results.getImprovementGrades();
		double              deltaSum = 0;
		
		for(IGuidance guidance : results.getGuidance())
		{
			Double  deltaValue = deltas.get(guidance.getName());
			double  improvementDelta = (deltaValue != null) ? deltaValue.doubleValue() : -1.d;
			double  improvementGrade = (improvementDelta >= 0.d) ? (overallFacetScore + improvementDelta) : overallFacetScore;
			
        	deltaSum = deltaSum + ((improvementDelta >= 0.d) ? improvementDelta : 0.d);
        	
    		double targetGrade = overallFacetScore + deltaSum;
    		
			GuidanceResource  guidanceResource = GuidanceResource.create(guidance.getName(), locale);

			// Rounding is applied only to the output; deltaSum keeps full precision, so the
			// targets do not accumulate rounding steps. A delta of -1 stays -1 after rounding.
			guidanceResource.setImprovementDelta(enforcePrecision(improvementDelta));
			guidanceResource.setImprovementGrade(enforcePrecision(improvementGrade));
			guidanceResource.setTargetGrade(enforcePrecision(targetGrade));

			if(assessment != null)
			{
				guidanceResource.setAssessmentTimestamp(assessment.getAssessmentTime());
			}
			
			prioritizedList.add(guidanceResource);
		}

		return prioritizedList;
	}

    // Rounds to three decimal places
    private double enforcePrecision(double number)
    {
        // Adding 0.5 before flooring rounds half up. For example, 2.3456 becomes 2345.6 + 0.5 =
        // 2346.1, which floors to 2346 and gives 2.346; -1 stays -1.
        return StrictMath.floor(number * PRECISION + 0.5d) / PRECISION;
    }

    /**
     * All services are field-injected by Spring, and the handlers use them without null checks.
     */
    @Autowired
    private GuidanceService         m_guidanceService;
    @Autowired
    private ThreatService           m_threatService;
    @Autowired
    private ThreatVectorService     m_threatVectorService;
    @Autowired
    private SecurityControlService   m_securityControlService;
    @Autowired
    private ConfigurationService     m_configurationService;
    @Autowired
    private AssessmentService       m_assessmentService;
    @Autowired
    private CalculatorService       m_calculatorService;
}
