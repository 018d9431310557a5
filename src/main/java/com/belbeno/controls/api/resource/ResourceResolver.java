/*
 * Turns names into model objects through the matching service, and walks the threat, vector,
 * control and configuration hierarchy to collect configuration names. Each resolve method returns
 * the service's match or throws ResourceNotFoundException carrying the unresolved name, so callers
 * never receive null from them; the findConfigurationNames overloads each delegate one level down
 * and merge results into a set.
 */
package com.belbeno.controls.api.resource;

import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.IGuidance;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.IThreatVector;
import com.belbeno.threat.service.ConfigurationService;
import com.belbeno.threat.service.GuidanceService;
import com.belbeno.threat.service.IGuidanceResults;
import com.belbeno.threat.service.SecurityControlService;
import com.belbeno.threat.service.ThreatFacet;
import com.belbeno.threat.service.ThreatService;
import com.belbeno.threat.service.ThreatVectorService;

import java.util.HashSet;
import java.util.Set;

public final class ResourceResolver {

    private ResourceResolver() {

    }

    /**
     * Throws rather than returning null, letting callers report an unknown name in one place; the
     * same pattern holds for each resolve method below.
     */
    public static IThreat resolveThreat(final String name, final ThreatService threatService) throws ResourceNotFoundException {
        final IThreat threat = threatService.findByName(name);
        if (threat != null) {
            return threat;
        }

        throw new ResourceNotFoundException("The threat name: " + name + " could not be resolved to a threat.");
    }

    public static IThreatVector resolveThreatVector(final String vectorName, final ThreatVectorService threatVectorService) throws ResourceNotFoundException {
        final IThreatVector vector = threatVectorService.findByName(vectorName);
        if (vector != null) {
            return vector;
        }

        throw new ResourceNotFoundException("The threat vector name: " + vectorName + " could not be resolved to a threat vector.");
    }

    public static ISecurityControl resolveSecurityControl(final String name, final SecurityControlService securityControlService) throws ResourceNotFoundException {
        final ISecurityControl control = securityControlService.findByName(name);
        if (control != null) {
            return control;
        }

        throw new ResourceNotFoundException("The security control name: " + name + " could not be resolved to a security control.");
    }

    public static IConfiguration resolveConfiguration(final String name, final ConfigurationService configurationService) throws ResourceNotFoundException {
        final IConfiguration configuration = configurationService.findByName(name);
        if (configuration != null) {
            return configuration;
        }

        throw new ResourceNotFoundException("The configuration name: " + name + " could not be resolved to a configuration.");
    }

    /**
     * Unlike the other lookups this uses findGuidanceByName, but null still leads to the
     * exception.
     */
    public static IGuidance resolveGuidance(final String guidanceName, final GuidanceService guidanceService) throws ResourceNotFoundException {
        final IGuidance guidance = guidanceService.findGuidanceByName(guidanceName);
        if (guidance != null) {
            return guidance;
        }

        throw new ResourceNotFoundException("The guidance name: " + guidanceName + " could not be resolved to guidance.");
    }
    
	/**
	 * Unlike the resolve methods this never throws; it passes the result of retrieveGuidance
	 * through, keyed by the THREAT facet and the type's name.
	 */
	public static IGuidanceResults resolveGlobalGuidanceResults(IThreat.Type threatType, GuidanceService guidanceService) {
    	return guidanceService.retrieveGuidance(ThreatFacet.THREAT, threatType.getName(), false);
    }

    /**
     * Union over every vector of the threat, so a configuration reached through several vectors or
     * controls appears once; a threat with no vectors gives an empty set. Set order is not
     * defined.
     */
    public static Set<String> findConfigurationNames(final IThreat threat) {
        final Set<String> configurationNames = new HashSet<>();

        for (final IThreatVector threatVector : threat.getThreatVectors()) {
            configurationNames.addAll(findConfigurationNames(threatVector));
        }

        return configurationNames;
    }

    /**
     * Gathers from every security control of the vector, so two controls holding {A, B} and {B, C}
     * give {A, B, C}.
     */
    public static Set<String> findConfigurationNames(final IThreatVector threatVector) {
        final Set<String> configurationNames = new HashSet<>();

        for (final ISecurityControl securityControl : threatVector.getSecurityControls()) {
            configurationNames.addAll(findConfigurationNames(securityControl));
        }

        return configurationNames;
    }

    /**
     * Base of the chain: collects each configuration's name, with duplicate names collapsing into
     * one entry.
     */
    public static Set<String> findConfigurationNames(final ISecurityControl securityControl) {
        final Set<String> configurationNames = new HashSet<>();

        for (final IConfiguration configuration : securityControl.getConfigurations()) {
            configurationNames.add(configuration.getName());
        }

        return configurationNames;
    }
}
