/*
 * Serves the configuration coverage endpoints. Both handlers fetch the most recent assessment
 * context, look up each configuration's assessment summary in it, and pass these to
 * createConfigurationResource to build the JSON resource. When there is no context, or a
 * configuration has no summary, the resource carries only the localized name and leaves coverage
 * and timestamp unset.
 */
package com.belbeno.controls.api.controller;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.belbeno.controls.api.resource.ConfigurationResource;
import com.belbeno.controls.api.resource.ResourceNotFoundException;
import com.belbeno.controls.api.resource.ResourceResolver;
import com.belbeno.threat.model.IAssessmentSummary;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.service.AssessmentContext;
import com.belbeno.threat.service.AssessmentService;
import com.belbeno.threat.service.ConfigurationService;

import java.io.IOException;
import java.net.URI;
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

@ApiEndpointController
public class ConfigurationCoverageEndpointController 
{
	@RequestMapping(value = "/coverage/configurations", method = RequestMethod.GET, produces = APPLICATION_JSON_VALUE)
	@ResponseBody
	public List<ConfigurationResource> findConfigurations(URI uri, Locale locale) throws IOException, ResourceNotFoundException
	{
		// This may be null when nothing has been assessed; the loop below then passes a null
		// summary for every configuration.
		AssessmentContext context   = m_assessmentService.findMostRecentContext();
		List<ConfigurationResource>  configurationResources = new ArrayList<>();
		Collection<IConfiguration>   configurations = m_configurationService.findAllConfigurations();
		
		// Every configuration gets one resource, assessed or not, in the order the service returns
		// them. An empty service therefore yields an empty JSON array.
		for(IConfiguration configuration : configurations)
		{
			IAssessmentSummary  summary = (context != null) ? context.findConfigurationAssessment(configuration) : null;
			
			configurationResources.add(createConfigurationResource(configuration, context, summary, locale));
		}
		
		return configurationResources;
	}
	
    @RequestMapping(value = "/coverage/configurations/{configuration}", method = RequestMethod.GET, produces = APPLICATION_JSON_VALUE)
    @ResponseBody
	public ConfigurationResource findConfiguration(@PathVariable("configuration") String configurationName, URI uri, Locale locale) throws IOException, ResourceNotFoundException
	{
    	AssessmentContext   context       = m_assessmentService.findMostRecentContext();
    	IConfiguration      configuration = ResourceResolver.resolveConfiguration(configurationName, m_configurationService);
		IAssessmentSummary  summary       = (context != null) ? context.findConfigurationAssessment(configuration) : null;
		
		return createConfigurationResource(configuration, context, summary, locale);
	}
    
    /**
     * Both callers pass a non-null summary only when the context was non-null, so the context is
     * used only inside the summary branch. Coverage and timestamp are set together or not at all.
     */
    private ConfigurationResource createConfigurationResource(IConfiguration configuration, AssessmentContext context, IAssessmentSummary summary, Locale locale) throws IOException
    {
    	ConfigurationResource  configurationResource = ConfigurationResource.create(configuration.getName(), locale);
    	
		if(summary != null)
		{
			// The timestamp comes from the context's assessment, not from the summary, so every
			// configuration in one response carries the same time.
			Date  assessmentTimestamp = context.getAssessment().getAssessmentTime();
			
			configurationResource.setCoverage(summary.getCoverage());
			configurationResource.setAssessmentTimestamp(assessmentTimestamp);
		}
		
    	return configurationResource;
    }
    
    @Autowired
    private ConfigurationService  m_configurationService;
    @Autowired
    private AssessmentService     m_assessmentService;
}
