package com.belbeno.threat.service;

import com.belbeno.threat.model.IConfiguration;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.IThreatVector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Finds configurations.
 */
@Service
public class ConfigurationService {

    public Collection<IConfiguration> findAllConfigurations() {
        return new ArrayList<>(m_store.getConfigurations().values());
    }

    /**
     * @return the configuration, null when unknown
     */
    public IConfiguration findByName(final String name) {
        return m_store.getConfigurations().get(name);
    }

    /**
     * @return the configurations of the named threat, vector, control or configuration, in a new
     * modifiable collection; empty for an unknown name
     */
    public Collection<IConfiguration> getConfigurations(final ThreatFacet facet, final String name) {
        List<IConfiguration> configurations = new ArrayList<>();
        for (ISecurityControl control : findScope(facet, name)) {
            for (IConfiguration configuration : control.getConfigurations()) {
                if (facet != ThreatFacet.CONFIGURATION || configuration.getName().equals(name)) {
                    configurations.add(configuration);
                }
            }
        }
        return configurations;
    }

    /**
     * @return the security controls a facet scores: a threat's distinct controls, a vector's
     * controls, the control itself, or the control holding the configuration; empty when unknown
     */
    public Collection<ISecurityControl> findScope(final ThreatFacet facet, final String name) {
        List<ISecurityControl> scope = new ArrayList<>();
        if (facet == ThreatFacet.THREAT) {
            IThreat threat = m_threatService.findByName(name);
            if (threat != null) {
                scope.addAll(CalculatorService.findThreatScope(threat));
            }
        } else if (facet == ThreatFacet.THREAT_VECTOR) {
            IThreatVector vector = m_store.getThreatVectors().get(name);
            if (vector != null) {
                scope.addAll(vector.getSecurityControls());
            }
        } else {
            IConfiguration configuration = findByName(name);
            ISecurityControl control = (facet == ThreatFacet.SECURITY_CONTROL) ? m_store.getSecurityControls().get(name)
                    : (configuration != null) ? configuration.getSecurityControl() : null;
            if (control != null) {
                scope.add(control);
            }
        }
        return scope;
    }

    @Autowired
    private DataStore m_store;
    @Autowired
    private ThreatService m_threatService;
}
