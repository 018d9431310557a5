/*
 * Lists change events as JSON resources. An optional filter picks which event service query runs,
 * and each event is then converted by EventResource according to its type. Site change events also
 * receive the list of current sites, which is fetched lazily at most once per request and shared
 * by every site event in the response.
 */
package com.belbeno.controls.api.controller;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.belbeno.controls.api.resource.EventResource;
import com.belbeno.nexpose.domain.SiteSummary;
import com.belbeno.nexpose.spi.ISiteSummaryService;
import com.belbeno.threat.service.IEvent;
import com.belbeno.threat.service.IEventService;
import com.belbeno.threat.service.IProductChangeEvent;
import com.belbeno.threat.service.ISecurityControlChangeEvent;
import com.belbeno.threat.service.ISiteChangeEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@ApiEndpointController
public class EventEndpointController 
{
	@RequestMapping(value = "/events", method = RequestMethod.GET, produces = APPLICATION_JSON_VALUE)
	@ResponseBody
	public Collection<EventResource> findEvents(@RequestParam(required = false) String filter) throws IllegalArgumentException, IOException
	{
		List<SiteSummary>    allSites = null;
		Collection<EventResource>  eventResources = new ArrayList<>();
		List<? extends IEvent>     events;

		// With no filter, every event is returned. The three accepted values are matched exactly
		// and case-sensitively, so filter=siteChangeEvent ends in the IllegalArgumentException
		// below.
		if(filter == null)
		{		
			events = m_eventService.getAllEvents();
		}
		else
		{
			switch(filter)
			{
				case "ProductChangeEvent": 
					events = m_eventService.getAllProductChangeEvents(); 
					break;
				case "SecurityControlChangeEvent": 
					events = m_eventService.getAllSecurityControlChangeEvents(); 
					break;
				case "SiteChangeEvent": 
					events = m_eventService.getAllSiteChangeEvents(); 
					break;
				default: 
					throw new IllegalArgumentException("Unknown event filter '" + filter + "' specified.");
			}
		}
			
		for(IEvent event : events)
		{
			// Event types not listed among these cases add nothing to the response.
			switch(event.getType())
			{
				case PRODUCT_CHANGE:
					eventResources.add(EventResource.create((IProductChangeEvent)event));
					break;
				case CONTROL_CHANGE:
					eventResources.add(EventResource.create((ISecurityControlChangeEvent)event));
					break;
				case SITE_CHANGE:
					ISiteChangeEvent  sce = (ISiteChangeEvent)event;
					
					// Load the current sites once, only when a site change event needs them
					if(allSites == null && sce.getEnabledSites() != null)
					{
						try
						{
							// This asks for one page starting at 0 and sized Integer.MAX_VALUE,
							// sorted by siteName, so a single call returns all sites in name
							// order.
							allSites = m_siteSummaryService.findAll(new PageRequest(0, Integer.MAX_VALUE, new Sort("siteName"))).getContent();
						}
						catch(Exception e)
						{
							ms_logger.error("Could not find all current sites.", e);

						    // A non-null empty list stops later site events from retrying the
						    // failed lookup; they are then built against no sites.
						    allSites = new ArrayList<>(0);
						}
					}
					
					// allSites is still null here if no site event so far had enabled sites, and
					// EventResource.create receives that null.
					eventResources.add(EventResource.create(sce, allSites));
					break;
			}
		}

		return eventResources;
	}
	
	private static Logger  ms_logger = LoggerFactory.getLogger(EventEndpointController.class);
	
    @Autowired
    private ISiteSummaryService  m_siteSummaryService;
    @Autowired
    private IEventService        m_eventService;
}
