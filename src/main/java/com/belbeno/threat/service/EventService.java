/*
 * Serves change events: product and site events are read once from the data file when the service
 * is built, and security control change events are collected as they are added at run time.
 * getAllEvents merges all three kinds into a new list ordered by event time.
 */
package com.belbeno.threat.service;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Product and site change events from the data file, security control change events in memory.
 */
@Service
public class EventService implements IEventService {

    /**
     * Read-only views over the lists read() returns, empty when the data file lacks the section.
     */
    private final List<IProductChangeEvent> m_productEvents;
    private final List<ISiteChangeEvent> m_siteEvents;
    /**
     * Copy-on-write so addEvent can run alongside readers; each copy or iteration sees a fixed
     * snapshot.
     */
    private final List<ISecurityControlChangeEvent> m_controlEvents = new CopyOnWriteArrayList<>();

    @Autowired
    public EventService(final DataStore store) {
        m_productEvents = Collections.unmodifiableList(
                store.read("productChangeEvents", new TypeReference<List<ProductChangeEvent>>() { }));
        m_siteEvents = Collections.unmodifiableList(
                store.read("siteChangeEvents", new TypeReference<List<SiteChangeEvent>>() { }));
    }

    @Override
    public List<IEvent> getAllEvents() {
        List<IEvent> events = new ArrayList<>(m_productEvents);
        events.addAll(m_controlEvents);
        events.addAll(m_siteEvents);
        // The sort is stable, so events with the same time stay in product, control, site order.
        events.sort(Comparator.comparing(IEvent::getEventTime));
        return events;
    }

    @Override
    public List<IProductChangeEvent> getAllProductChangeEvents() {
        return m_productEvents;
    }

    @Override
    public List<ISecurityControlChangeEvent> getAllSecurityControlChangeEvents() {
        // Returns a copy, so callers can't change the stored events.
        return new ArrayList<>(m_controlEvents);
    }

    @Override
    public List<ISiteChangeEvent> getAllSiteChangeEvents() {
        return m_siteEvents;
    }

    @Override
    public void addEvent(final ISecurityControlChangeEvent event) {
        m_controlEvents.add(event);
    }
}
