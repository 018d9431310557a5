/*
 * Looks up threat vectors by name in the shared DataStore; findAllThreatVectors returns a new list
 * of the current values, so adding to or removing from that list leaves the store's map as it was.
 */
package com.belbeno.threat.service;

import com.belbeno.threat.model.IThreatVector;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Finds threat vectors.
 */
@Service
public class ThreatVectorService {

    /**
     * @return the vector, null when unknown
     */
    public IThreatVector findByName(final String name) {
        return m_store.getThreatVectors().get(name);
    }

    public Collection<IThreatVector> findAllThreatVectors() {
        return new ArrayList<>(m_store.getThreatVectors().values());
    }

    @Autowired
    private DataStore m_store;
}
