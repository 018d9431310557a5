/*
 * Answers the API root with a map of URI templates, and any unmatched GET path with a 404 JSON
 * body. getUriTemplates strips the query from the request URI and appends each relative template
 * to it as text through toAbsoluteUrl, so a client can discover every endpoint from one response.
 */
package com.belbeno.controls.api.controller;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.belbeno.controls.api.EndpointUriSupport;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@ApiEndpointController
public class RootApiEndpointController 
{
	@RequestMapping(value = "/**", method = RequestMethod.GET, produces = APPLICATION_JSON_VALUE)
	@ResponseStatus(HttpStatus.NOT_FOUND)
	@ResponseBody
	public Map<String, String> getInvalidPathResponse()
	{
		Map<String,String>  body = new HashMap<>();
		
		body.put("documentationUrl", "http://docs.example/api");
		body.put("message", "Not found");
		
		return body;
	}
	
	/**
	 * With no path value, this handles the base request path itself, so the incoming URI becomes
	 * the prefix for every template.
	 */
	@RequestMapping(method = RequestMethod.GET, produces = APPLICATION_JSON_VALUE)
	@ResponseBody
	public Map<String, String> getUriTemplates(URI uri)
	{
		// Query parameters are dropped, so that a request to /api?x=1 yields /api/events rather
		// than /api?x=1/events.
		uri = EndpointUriSupport.removeQueryParameters(uri);
		
		// Because this is a HashMap, the key order in the JSON output is not fixed.
		Map<String,String>  uriTemplateMap = new HashMap<>();
		
		// The values are RFC 6570 URI templates. {/threat} is an optional path segment,
		// {?page,per_page,sort} is an optional query, and {&page,per_page,sort} extends the query
		// begun by ?query={text}.
		uriTemplateMap.put("assessmentsUrl",                     toAbsoluteUrl(uri, "/assessments{/assessment_id}")); 
		uriTemplateMap.put("configurationCoverageUrl",           toAbsoluteUrl(uri, "/coverage/configurations{/configuration}")); 
		uriTemplateMap.put("configurationUrl",                   toAbsoluteUrl(uri, "/configurations{/configuration}")); 
		uriTemplateMap.put("securityControlConfigurationsUrl",   toAbsoluteUrl(uri, "/security_controls/{security_control}/configurations"));
		uriTemplateMap.put("eventsUrl",                          toAbsoluteUrl(uri, "/events"));
		uriTemplateMap.put("securityControlsUrl",                toAbsoluteUrl(uri, "/security_controls{/security_control}"));
		uriTemplateMap.put("securityControlCoverageUrl",         toAbsoluteUrl(uri, "/coverage/security_controls{/security_control}"));
		uriTemplateMap.put("threatVectorSecurityControlsUrl",    toAbsoluteUrl(uri, "/threat_vectors/{threat_vector}/security_controls"));
		uriTemplateMap.put("threatsUrl",                         toAbsoluteUrl(uri, "/threats{/threat}")); 
		uriTemplateMap.put("threatVectorsUrl",                   toAbsoluteUrl(uri, "/threat_vectors{/threat_vector}"));
		uriTemplateMap.put("threatThreatVectorsUrl",             toAbsoluteUrl(uri, "/threats/{threat}/threat_vectors")); 
		uriTemplateMap.put("applicableAssetsUrl",                toAbsoluteUrl(uri, "/guidance/{guidance}/applicable_assets{?page,per_page,sort}"));
		uriTemplateMap.put("assetSearchUrl",                     toAbsoluteUrl(uri, "/assets/search?query={text}{&page,per_page,sort}"));
		uriTemplateMap.put("assetsUrl",                          toAbsoluteUrl(uri, "/assets{/asset_uuid}{?page,per_page,sort}"));
		uriTemplateMap.put("misconfiguredAssetsUrl",             toAbsoluteUrl(uri, "/configurations/{configuration}/misconfigured_assets{?page,per_page,sort}"));
		uriTemplateMap.put("uncoveredAssetsUrl",                 toAbsoluteUrl(uri, "/security_controls/{security_control}/uncovered_assets{?page,per_page,sort}"));
		uriTemplateMap.put("undefendedAssetsUrl",                toAbsoluteUrl(uri, "/threat_vectors/{threat_vector}/undefended_assets{?page,per_page,sort}"));
		uriTemplateMap.put("guidanceUrl",                        toAbsoluteUrl(uri, "/guidance/{guidance}")); 
		uriTemplateMap.put("threatGuidanceUrl",                  toAbsoluteUrl(uri, "/threats/{threat}/guidance")); 
		// The prioritized guidance endpoints take the name as a required segment, unlike the
		// optional {/...} form used above for endpoints that serve a collection or one item.
		uriTemplateMap.put("configurationPrioritizedGuidanceUrl",        toAbsoluteUrl(uri, "/configurations/{configuration}/prioritized_guidance"));
		uriTemplateMap.put("securityControlPrioritizedGuidanceUrl",      toAbsoluteUrl(uri, "/security_controls/{security_control}/prioritized_guidance"));
		uriTemplateMap.put("threatPrioritizedGuidanceUrl",               toAbsoluteUrl(uri, "/threats/{threat}/prioritized_guidance"));
		uriTemplateMap.put("threatVectorPrioritizedGuidanceUrl",         toAbsoluteUrl(uri, "/threat_vectors/{threat_vector}/prioritized_guidance"));
		uriTemplateMap.put("configurationTrendUrl",              toAbsoluteUrl(uri, "/configurations/{configuration}/trend")); 
		uriTemplateMap.put("threatTrendUrl",                     toAbsoluteUrl(uri, "/threats/{threat}/trend")); 
		uriTemplateMap.put("threatVectorTrendUrl",               toAbsoluteUrl(uri, "/threat_vectors/{threat_vector}/trend")); 
		
		return uriTemplateMap;
	}

	/**
	 * Joins plain text without resolving, so a base of /api and /events give /api/events. The
	 * template braces never pass through URI parsing, which would reject them.
	 */
	private String toAbsoluteUrl(URI baseUri, String relativeUri)
	{
		StringBuilder  absoluteUri = new StringBuilder(baseUri.toString());
		
		absoluteUri.append(relativeUri);
		
		return absoluteUri.toString();
	}
}
