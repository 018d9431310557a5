package com.belbeno.threat.service;

import java.util.List;

/**
 * The events from the data file and those recorded since the start.
 */
public interface IEventService {

    /**
     * @return every event, oldest first
     */
    List<IEvent> getAllEvents();

    List<IProductChangeEvent> getAllProductChangeEvents();

    List<ISecurityControlChangeEvent> getAllSecurityControlChangeEvents();

    List<ISiteChangeEvent> getAllSiteChangeEvents();

    /**
     * Records a change of security controls, in memory.
     */
    void addEvent(ISecurityControlChangeEvent event);
}
