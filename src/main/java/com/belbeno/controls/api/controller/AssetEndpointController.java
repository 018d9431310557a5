/*
 * Serves JSON endpoints over assets: paged lists filtered by threat, threat vector, security
 * control, configuration, guidance or free-text query, plus a single-asset lookup, per-asset
 * findings and a risk summary. Filtered handlers first resolve the path name through
 * ResourceResolver with the matching service, then fetch a page of AssetDMO from the injected
 * AssetController. Each item is converted with createAssetResource and the list is wrapped with
 * PageResourceFactory. Any IllegalStateException from an asset query is rethrown as
 * IllegalArgumentException, which EndpointExceptionHandler turns into a 400 response. The guidance
 * endpoint instead pages a sorted set of asset UUIDs itself through getPage before fetching.
 */
package com.belbeno.controls.api.controller;

import com.belbeno.asset.service.AssetServiceException;
import com.belbeno.controls.api.resource.AssetResource;
import com.belbeno.controls.api.resource.AssetResource.AssetConfigurationFinding;
import com.belbeno.controls.api.resource.AssetResource.AssetSecurityControlFinding;
import com.belbeno.controls.api.resource.PageResource;
import com.belbeno.controls.api.resource.PageResourceFactory;
import com.belbeno.controls.api.resource.ResourceNotFoundException;
import com.belbeno.controls.api.resource.ResourceResolver;
import com.belbeno.controls.dto.AssetDMO;
import com.belbeno.controls.dto.AssetRiskSummary;
import com.belbeno.threat.model.ConfigurationCoverageDetails;
import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.IGuidance;
import com.belbeno.threat.service.ConfigurationService;
import com.belbeno.threat.service.GuidanceService;
import com.belbeno.threat.service.IGuidanceResults;
import com.belbeno.threat.service.SecurityControlService;
import com.belbeno.threat.service.ThreatFacet;
import com.belbeno.threat.service.ThreatService;
import com.belbeno.threat.service.ThreatVectorService;
import com.belbeno.threat.web.AssetController;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Through ApiEndpointController each mapping below answers under both /api and /api/1.0, so
 * /assets is reachable as /api/assets and as /api/1.0/assets.
 */
@ApiEndpointController
public class AssetEndpointController {

    /**
     * Shared by all handlers to record the rejected sort before the exception is rethrown; the
     * client sees only the rethrown message in the error body.
     */
    private static Logger ms_logger = LoggerFactory.getLogger(AssetEndpointController.class);

    /**
     * Passes the required threatName straight to AssetController without resolving it here; Spring
     * rejects a request that lacks the parameter before this method runs.
     */
    @RequestMapping(
            value = "/assets/count",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public AssetRiskSummary getAssetCount(@RequestParam(value="threatName",required=true) String threatName) throws AssetServiceException, ResourceNotFoundException {
    	return m_assetController.getAssetsSummary(threatName);
    }
    
    /**
     * Returns one page of assets linked to the named threat; the page size, number and sort come
     * from the Pageable that Spring builds from the request.
     */
    @RequestMapping(
            value = "/threats/{threat}/assets",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public PageResource<AssetResource> findAssetsByThreat(@PathVariable("threat") String threatName, URI uri,
            Pageable pageable, Locale locale)
    		throws AssetServiceException, ResourceNotFoundException {

    	// The resolved threat is discarded. The call runs first so that any exception it raises
    	// for the name, such as the declared ResourceNotFoundException, ends the request before
    	// the asset query.
    	ResourceResolver.resolveThreat(threatName, m_threatService);
    	
        Page<? extends AssetDMO> page;
        try {
        	page = m_assetController.byThreat(threatName, pageable, locale);
        } catch (IllegalStateException e) {
        	ms_logger.error("Invalid sort parameter: " + pageable.getSort());
        	throw new IllegalArgumentException("Invalid sort parameter: " + pageable.getSort());
        }
        
        List<AssetResource> resources = createAssetResourceList(page.getContent());
        // The total passed is page.getTotalElements(), the count across all pages, not the size of
        // this page's content, so the page resource can describe the full result.
        return PageResourceFactory.createPageResource(uri, pageable, page.getTotalElements(), resources);
    }

    /**
     * Same flow as findAssetsByThreat but keyed by threat vector name, which is resolved through
     * ThreatVectorService before the query.
     */
    @RequestMapping(
            value = "/threat_vectors/{threat_vector}/undefended_assets",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public PageResource<AssetResource> findAssetsByThreatVector(@PathVariable("threat_vector") String threatVectorName, URI uri,
            Pageable pageable, Locale locale)
    		throws AssetServiceException, ResourceNotFoundException {

    	ResourceResolver.resolveThreatVector(threatVectorName, m_threatVectorService);
    	
        Page<? extends AssetDMO> page;
        try {
        	page = m_assetController.byThreatVector(null, threatVectorName, pageable, locale);
        } catch (IllegalStateException e) {
        	ms_logger.error("Invalid sort parameter: " + pageable.getSort());
        	throw new IllegalArgumentException("Invalid sort parameter: " + pageable.getSort());
        }
        
        List<AssetResource> resources = createAssetResourceList(page.getContent());
        return PageResourceFactory.createPageResource(uri, pageable, page.getTotalElements(), resources);
    }
    
    /**
     * Only the security control name is resolved here. The threatName is required but is passed to
     * bySecurityControl unchecked, so an unknown threat is left to AssetController.
     */
    @RequestMapping(
            value = "/security_controls/{security_control}/uncovered_assets",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public PageResource<AssetResource> findAssetsBySecurityControl(
    		@PathVariable("security_control") String securityControlName,
    		@RequestParam(value="threatName",required=true) String threatName,
    		URI uri, Pageable pageable, Locale locale)
    		throws AssetServiceException, ResourceNotFoundException {

    	ResourceResolver.resolveSecurityControl(securityControlName,  m_securityControlService);
    	
        Page<? extends AssetDMO> page;
        try {
        	page = m_assetController.bySecurityControl(securityControlName, threatName, pageable, locale);
        } catch (IllegalStateException e) {
        	ms_logger.error("Invalid sort parameter: " + pageable.getSort());
        	throw new IllegalArgumentException("Invalid sort parameter: " + pageable.getSort());
        }
        
        List<AssetResource> resources = createAssetResourceList(page.getContent());
        return PageResourceFactory.createPageResource(uri, pageable, page.getTotalElements(), resources);
    }

    /**
     * Mirrors findAssetsBySecurityControl for a configuration: the configuration name is resolved
     * through ConfigurationService, while the required threatName goes to byConfiguration as
     * given.
     */
    @RequestMapping(
            value = "/configurations/{configuration}/misconfigured_assets",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public PageResource<AssetResource> findAssetsByConfiguration(
    		@PathVariable("configuration") String configurationName,
    		@RequestParam(value="threatName",required=true) String threatName,
    		URI uri, Pageable pageable, Locale locale)
    		throws AssetServiceException, ResourceNotFoundException {

    	ResourceResolver.resolveConfiguration(configurationName, m_configurationService);
    	
        Page<? extends AssetDMO> page;
        try {
        	page = m_assetController.byConfiguration(configurationName, threatName, pageable, locale);
        } catch (IllegalStateException e) {
        	ms_logger.error("Invalid sort parameter: " + pageable.getSort());
        	throw new IllegalArgumentException("Invalid sort parameter: " + pageable.getSort());
        }
        
        List<AssetResource> resources = createAssetResourceList(page.getContent());
        return PageResourceFactory.createPageResource(uri, pageable, page.getTotalElements(), resources);
    }

    /**
     * Unfiltered listing with no name to resolve; the query runs directly with the request's
     * paging and locale.
     */
    @RequestMapping(
            value = "/assets",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public PageResource<AssetResource> findAssets(URI uri, Pageable pageable, Locale locale)
    		throws AssetServiceException, ResourceNotFoundException {

        Page<? extends AssetDMO> page;
        try {
        	page = m_assetController.retrieveAll(pageable, locale);
        } catch (IllegalStateException e) {
        	ms_logger.error("Invalid sort parameter: " + pageable.getSort());
        	throw new IllegalArgumentException("Invalid sort parameter: " + pageable.getSort());
        }
        
        List<AssetResource> resources = createAssetResourceList(page.getContent());
        return PageResourceFactory.createPageResource(uri, pageable, page.getTotalElements(), resources);
    }

    /**
     * Builds one AssetSecurityControlFinding per security control in the asset's countermeasure
     * status, each holding its per-configuration findings; the result is a plain list and is not
     * paged.
     */
    @RequestMapping(
            value = "/assets/{asset_uuid}/findings",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public List<AssetSecurityControlFinding> findFindingsByAssetUUID(@PathVariable("asset_uuid") String assetUUID,
    		Locale locale)
            throws AssetServiceException, ResourceNotFoundException {

        // A null asset from byUuid is the only not-found signal here. It becomes
        // ResourceNotFoundException, which EndpointExceptionHandler maps to 404.
        AssetDMO asset = m_assetController.byUuid(assetUUID, locale);
        if (asset != null) {
            List<AssetSecurityControlFinding> findings = new ArrayList<>();

            // Outer keys are security control names and inner keys are configuration names; the
            // list order follows this map's iteration order.
            Map<String, Map<String, ConfigurationCoverageDetails>> securityControlStatuses = asset.getCountermeasureStatus();
            for (Map.Entry<String, Map<String, ConfigurationCoverageDetails>> securityControlEntry : securityControlStatuses.entrySet()) {
            	
            	String securityControlName = securityControlEntry.getKey();
            	Map<String, ConfigurationCoverageDetails> detailsMap = securityControlEntry.getValue();
            	
            	findings.add(createSecurityControlFinding(securityControlName, detailsMap));
            }
            return findings;
        }
        else {
            throw new ResourceNotFoundException("The uuid: " + assetUUID + " could not be resolved to an " +
                    "asset.");
        }
    }
    
    /**
     * Shares the name findAssets with the unfiltered listing but maps to /assets/search; the
     * required query string goes to searchAll unchanged.
     */
    @RequestMapping(
            value = "/assets/search",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public PageResource<AssetResource> findAssets(URI uri, Pageable pageable,
    			@RequestParam(value="query",required=true) String query, Locale locale)
            throws AssetServiceException, ResourceNotFoundException {

        Page<? extends AssetDMO> page;
        try {
        	page = m_assetController.searchAll(query, pageable, locale);
        } catch (IllegalStateException e) {
        	ms_logger.error("Invalid sort parameter: " + pageable.getSort());
        	throw new IllegalArgumentException("Invalid sort parameter: " + pageable.getSort());
        }
        
        List<AssetResource> resources = createAssetResourceList(page.getContent());
        return PageResourceFactory.createPageResource(uri, pageable, page.getTotalElements(), resources);
    }
    
    /**
     * Uses the same null check as findFindingsByAssetUUID, but returns the asset's summary fields
     * instead of its findings.
     */
    @RequestMapping(
            value = "/assets/{asset_uuid}",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public AssetResource findAssetByUuid(@PathVariable("asset_uuid") String assetUuid, URI uri,
    		Locale locale)
            throws AssetServiceException, ResourceNotFoundException {

        AssetDMO asset = m_assetController.byUuid(assetUuid, locale);
        if (asset != null) {
            return createAssetResource(asset);
        }
        else {
            throw new ResourceNotFoundException("The uuid: " + assetUuid + " could not be resolved to an " +
                    "asset.");
        }
    }

    /**
     * Pages the assets attached to any configuration of the named guidance. Unlike the other
     * filtered lists, the paging is done here on a UUID set rather than by AssetController.
     */
    @RequestMapping(
            value = "/guidance/{guidance}/applicable_assets",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @ResponseBody
    public PageResource<AssetResource> findApplicableAssetsForGuidance(
    		@PathVariable("guidance") String guidanceName, URI uri,
    		Pageable pageable, Locale locale)
    		throws AssetServiceException, ResourceNotFoundException {

    	IGuidance guidance = ResourceResolver.resolveGuidance(guidanceName, m_guidanceService);
    	// Takes the threat type from the guidance's first configuration, so a guidance with no
    	// configurations makes iterator().next() throw before any result check.
    	IGuidanceResults results = ResourceResolver.resolveGlobalGuidanceResults(
    							guidance.getConfigurations().iterator().next().getThreat().getType(),
    							m_guidanceService);
    	// The results are only checked for null; when they are null the method falls through to
    	// the AssetServiceException at the end.
    	if (results != null) {
    		
    		// walk configurations and get attached assets
    		Collection<UUID> uuids = new HashSet<UUID>();
    		// The UUIDs are gathered into a HashSet, so an asset attached through several
    		// configurations is counted and listed once.
    		Collection<IConfiguration> configurations = m_guidanceService.findAttachedSecurityConfigurations(guidanceName);
    		for (IConfiguration configuration: configurations) {
    			uuids.addAll(m_guidanceService.getAssetsByFacet(ThreatFacet.CONFIGURATION,
    					configuration.getName()));
    		}
    		
    		// filter for current page & retrieve assets
    		Collection<UUID> pageUuids = getPage(uuids, pageable);
    		List<? extends AssetDMO> assets = null;
            try {
            	// Only the current page's UUIDs are fetched, with the Pageable passed along as
            	// well; a failure is converted to a 400 as in the other handlers.
            	assets = m_assetController.byUuids(pageUuids, locale, pageable);
            } catch (IllegalStateException e) {
            	ms_logger.error("Invalid sort parameter: " + pageable.getSort());
            	throw new IllegalArgumentException("Invalid sort parameter: " + pageable.getSort());
            }
            
            List<AssetResource> resources = createAssetResourceList(assets);
            
            // The total is the deduplicated UUID count; for example, two configurations attaching
            // {a,b,c} and {b,d} give a total of 4, not 5.
            return PageResourceFactory.createPageResource(uri, pageable, uuids.size(), resources);
    	}
    	
    	throw new AssetServiceException("Error resolving guidance results for: " + guidanceName);
    }

   
    
    /**
     * Slices one page out of the UUID set by sorted position. For 25 UUIDs, offset 20 and page
     * size 10, upperBound is 30, which is clamped to 25, so indices 20 to 24 are returned: five
     * UUIDs.
     */
    private List<UUID> getPage(Collection<UUID> uuids, Pageable pageable) {
    	
    	int offset = pageable.getOffset();
    	int limit = pageable.getPageSize();
    	
    	List<UUID> pageUuids = new ArrayList<>();
    	// An offset at or past the end, such as offset 30 for 25 UUIDs, yields an empty page
    	// instead of an index error.
    	if (offset >= uuids.size()) return pageUuids;
    	
   		List<UUID> uuidList = new ArrayList<UUID>(uuids);
   		// Sorting by the UUID's natural order gives the same slice for the same set on each
   		// request, since HashSet iteration order carries no meaning.
   		Collections.sort(uuidList);
   		
   		int upperBound = offset + limit;
   		// Clamps the last page so the loop never reads past the end of the list.
   		if (upperBound > uuids.size()) upperBound = uuids.size();
   		for (int i=offset; i < upperBound; i++) {
   			pageUuids.add(uuidList.get(i));
   		}
   		
    	return pageUuids;
    }
    
    /**
     * Keeps the input order. Every asset needs a non-null UUID, since createAssetResource converts
     * it with toString().
     */
    private List<AssetResource> createAssetResourceList(List<? extends AssetDMO> assets) {
        // An empty input gives an empty list.
        List<AssetResource> assetList = new ArrayList<>();
        for (AssetDMO asset : assets) {
            assetList.add(createAssetResource(asset));
        }
        return assetList;
    }

    /**
     * Copies AssetDMO fields one to one into a new AssetResource; the two Double values are the
     * only ones guarded against null.
     */
    private AssetResource createAssetResource(AssetDMO asset) {
        AssetResource assetResource = new AssetResource();
        assetResource.setUuid(asset.getUuid().toString());
        assetResource.setName(asset.getName());
        assetResource.setHostName(asset.getHostname());
        assetResource.setIPAddress(asset.getIpAddress());
        assetResource.setDiscoveredAt(asset.getDate());
        assetResource.setOperatingSystem(asset.getOs());
        Double osCertainty = asset.getOsCertainty();
        // A null certainty or risk score is skipped rather than passed on, so the resource keeps
        // its own initial value for that field.
        if (osCertainty != null) assetResource.setOperatingSystemCertainty(osCertainty);
        assetResource.setOwner(asset.getOwner());
        Double riskScore = asset.getRiskScore();
        if (riskScore != null) assetResource.setRiskScore(riskScore);
        
        return assetResource;
    }

    /**
     * Builds one finding for a security control, with one AssetConfigurationFinding per entry of
     * detailsMap, named by the entry's key; an empty map gives an empty findings list.
     */
    private AssetSecurityControlFinding createSecurityControlFinding(String securityControlName,
    																 Map<String, ConfigurationCoverageDetails> detailsMap) {
    	
    	AssetSecurityControlFinding securityControlFinding = new AssetSecurityControlFinding();
    	securityControlFinding.setName(securityControlName);
    	
        List<AssetConfigurationFinding> configurationFindings = new ArrayList<AssetConfigurationFinding>();
        for (Map.Entry<String, ConfigurationCoverageDetails> configurationEntry : detailsMap.entrySet()) {
        	
            AssetConfigurationFinding configurationFinding = new AssetConfigurationFinding();
            configurationFinding.setName(configurationEntry.getKey());
            
            ConfigurationCoverageDetails details = configurationEntry.getValue();
            // The state is sent as its enum constant name, and the reason is copied as given.
            configurationFinding.setState(details.getState().name());
            configurationFinding.setReason(details.getReason());
            
            configurationFindings.add(configurationFinding);
        }
        securityControlFinding.setConfigurationFindings(configurationFindings);
        
        return securityControlFinding;
    }
    
    /**
     * The source of every asset query and of the risk summary; Spring injects it into the field.
     */
    @Autowired
    private AssetController m_assetController;

    /**
     * The threat, threat vector, security control and configuration services are used only to
     * resolve path names through ResourceResolver.
     */
    @Autowired
    private ThreatService m_threatService;
    
    @Autowired
    private ThreatVectorService m_threatVectorService;
    
    @Autowired
    private SecurityControlService m_securityControlService;
    
    @Autowired
    private ConfigurationService m_configurationService;

    /**
     * Besides resolving the guidance and its global results, this service lists the guidance's
     * configurations and the assets attached to each of them.
     */
    @Autowired
    private GuidanceService m_guidanceService;
}
