/*
 * Exposes configurations as name-only DTOs along three read paths: all configurations from the
 * configuration service, one configuration resolved from its path name, and the configurations
 * attached to a security control resolved from its path name. Each handler turns an IConfiguration
 * into a ConfigurationDto by name alone, so no coverage or assessment data appears in these
 * responses; the coverage controller serves that.
 */
package com.belbeno.controls.api.controller;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.belbeno.controls.api.resource.ResourceNotFoundException;
import com.belbeno.controls.api.resource.ResourceResolver;
import com.belbeno.controls.dto.ConfigurationDto;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.service.ConfigurationService;
import com.belbeno.threat.service.SecurityControlService;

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

@ApiEndpointController
public class ConfigurationEndpointController 
{
	@RequestMapping(value = "/security_controls/{security_control}/configurations", method = RequestMethod.GET, produces = APPLICATION_JSON_VALUE)
	@ResponseBody
	public List<ConfigurationDto> findConfigurationsBySecurityControl(@PathVariable("security_control") String securityControlName, URI uri, Locale locale) throws IOException, ResourceNotFoundException
	{
		// The control is resolved first, and its own configuration collection supplies the list
		// rather than the configuration service. Only configurations linked to this control
		// appear.
		ISecurityControl  control = ResourceResolver.resolveSecurityControl(securityControlName, m_securityControlService);
		List<ConfigurationDto>  configurationDtos = new ArrayList<>();
		Collection<IConfiguration>  configurations = control.getConfigurations();
		
		// The order follows the control's collection, and an empty collection gives an empty JSON
		// array.
		for(IConfiguration configuration : configurations)
		{
			configurationDtos.add(new ConfigurationDto(configuration.getName()));
		}
		
		return configurationDtos;
	}
	
    @RequestMapping(value = "/configurations/{configuration}", method = RequestMethod.GET, produces = APPLICATION_JSON_VALUE)
    @ResponseBody
	public ConfigurationDto findByConfigurationName(@PathVariable("configuration") String configurationName, URI uri, Locale locale) throws IOException, ResourceNotFoundException
	{
    	// The DTO gets the resolved configuration's own name rather than the raw path segment, so
    	// it carries the name as the service stores it.
    	IConfiguration  configuration = ResourceResolver.resolveConfiguration(configurationName, m_configurationService);
		
		return new ConfigurationDto(configuration.getName());
	}
	
	@RequestMapping(value = "/configurations", method = RequestMethod.GET, produces = APPLICATION_JSON_VALUE)
	@ResponseBody
	public List<ConfigurationDto> findAllConfigurations(URI uri, Locale locale) throws IOException, ResourceNotFoundException
	{
		List<ConfigurationDto>  configurationDtos = new ArrayList<>();
		// This is the same conversion as for a control's configurations, but over every
		// configuration the service knows.
		Collection<IConfiguration>  configurations = m_configurationService.findAllConfigurations();
		
		for(IConfiguration configuration : configurations)
		{
			configurationDtos.add(new ConfigurationDto(configuration.getName()));
		}
		
		return configurationDtos;
	}
	
    @Autowired
    private ConfigurationService     m_configurationService;
    @Autowired
    private SecurityControlService   m_securityControlService;
}
