/*
 * Turns product, security-control and site change events into one uniform shape for the REST API:
 * a type, creation time, user and a free-form payload map. Each static create overload builds the
 * base record through the constructor and then fills the payload keys specific to its kind of
 * event.
 */
package com.belbeno.controls.api.resource;

import com.belbeno.nexpose.domain.SiteSummary;
import com.belbeno.threat.service.IProductChangeEvent;
import com.belbeno.threat.service.ISecurityControlChangeEvent;
import com.belbeno.threat.service.ISiteChangeEvent;
import com.belbeno.threat.service.util.ISecurityControlChangeEventItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventResource {

    private static Logger ms_logger = LoggerFactory.getLogger(EventResource.class);

    /**
     * The type is the simple name of the given class, so callers pass the event's runtime class
     * and the type follows its concrete implementation.
     */
    public EventResource(Date createdAt, Class klass, String user) {
        this.m_createdAt = createdAt;
        this.m_type = klass.getSimpleName();
        this.m_user = user;
    }

    /**
     * Payload keys are impactsGrade, productVersion and notes, each taken straight from the event.
     */
    public static EventResource create(IProductChangeEvent event) {
        EventResource er = new EventResource(event.getEventTime(), event.getClass(), event.getUser());

        Map<String, Object> eventPayload = new HashMap<>();
        eventPayload.put("impactsGrade", event.impactsGrade());
        eventPayload.put("productVersion", event.getProductVersion());
        eventPayload.put("notes", event.getNotes());
        er.setPayload(eventPayload);

        return er;
    }

    /**
     * Each change item becomes a small map with a lowercased action and the control name, so an
     * action whose string form is ADD appears as add.
     */
    public static EventResource create(ISecurityControlChangeEvent event) {

        EventResource er = new EventResource(event.getEventTime(), event.getClass(), event.getUser());

        Map<String, Object> eventPayload = new HashMap<>();
        eventPayload.put("reason", event.getReason());

        Set<ISecurityControlChangeEventItem> changeEventItems = event.getChanges();
        Collection<HashMap<String, Object>> changes = new ArrayList<>();
        for (ISecurityControlChangeEventItem changeEventItem : changeEventItems) {
            HashMap<String, Object> change = new HashMap<>();
            change.put("action", changeEventItem.getAction().toString().toLowerCase());
            change.put("securityControlName", changeEventItem.getSecurityControlName());
            changes.add(change);
        }
        eventPayload.put("changes", changes);
        er.setPayload(eventPayload);

        return er;
    }

    /**
     * importAll is true exactly when the event carries no enabled-site list; only otherwise is an
     * enabledSites entry added.
     */
    public static EventResource create(ISiteChangeEvent sce, List<SiteSummary> allSites) {
        EventResource er = new EventResource(sce.getEventTime(), sce.getClass(), sce.getUser());
        Map<String, Object> eventPayload = new HashMap<>();
        eventPayload.put("reason", sce.getReason());
        eventPayload.put("importAll", sce.getEnabledSites() == null);
        if (sce.getEnabledSites() != null) {
            List<SiteSummary> enabledSites = new ArrayList<>();
            try {
                Set<Integer> selected = new HashSet<>();
                // The list is a comma-separated string of integer IDs, so 3,7 becomes the set {3,
                // 7}.
                for (String siteID : sce.getEnabledSites().split(",")) {
                    selected.add(Integer.parseInt(siteID));
                }
                if (allSites != null) {
                    for (SiteSummary site : allSites) {
                        // Removing each match leaves in the set only IDs absent from allSites; a
                        // null allSites leaves all of them there. With allSites holding site 3,
                        // the set {3, 7} shrinks to {7}.
                        if (selected.remove(site.getId())) {
                            enabledSites.add(site);
                        }
                    }
                }
                // Selected sites no longer present are reported as deleted
                for (Integer deletedSite : selected) {
                    // These placeholders follow the matched sites, so 3,7 yields site 3 and then a
                    // summary named Site:7[DELETED].
                    enabledSites.add(new SiteSummary("Site:" + deletedSite + "[DELETED]", deletedSite));
                }

            } catch (Exception e) {
                // A parse failure is logged and whatever sites were gathered before it, possibly
                // none, are still put in the payload.
                ms_logger.error("Exception returning enabled sites event.", e);
            }

            eventPayload.put("enabledSites", enabledSites);
        }
        er.setPayload(eventPayload);
        return er;
    }

    /**
     * The type of the event
     */
    private String m_type;

    /**
     * The date the event was created at
     */
    private Date m_createdAt;

    /**
     * The user that generated the event
     */
    private String m_user;

    /**
     * The payload
     */
    private Map<String, Object> m_payload;

    public String getType() {
        return m_type;
    }

    public void setType(String type) {
        this.m_type = type;
    }

    public Date getCreatedAt() {
        return m_createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.m_createdAt = createdAt;
    }

    public String getUser() {
        return m_user;
    }

    public void setUser(String user) {
        this.m_user = user;
    }

    public Map<String, Object> getPayload() {
        return m_payload;
    }

    public void setPayload(Map<String, Object> payload) {
        this.m_payload = payload;
    }

}
