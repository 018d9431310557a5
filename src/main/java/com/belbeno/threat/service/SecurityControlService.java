package com.belbeno.threat.service;

import com.belbeno.controls.dto.SecurityControlDto;
import com.belbeno.threat.model.ISecurityControl;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.IThreatVector;
import com.belbeno.threat.service.util.ISecurityControlChangeEventItem;
import com.belbeno.threat.service.util.ISecurityControlChangeEventItem.Action;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Finds security controls, and enables or disables them.
 */
@Service
public class SecurityControlService {

    /**
     * @return the control, null when unknown
     */
    public ISecurityControl findByName(final String name) {
        return m_store.getSecurityControls().get(name);
    }

    public Collection<ISecurityControl> findAllSecurityControls() {
        return new ArrayList<>(m_store.getSecurityControls().values());
    }

    /**
     * @return the controls of the named vector, empty when unknown
     */
    public Collection<ISecurityControl> findForThreatVector(final String vectorName) {
        IThreatVector vector = m_store.getThreatVectors().get(vectorName);
        return (vector != null) ? new ArrayList<>(vector.getSecurityControls()) : new ArrayList<>();
    }

    /**
     * @return the distinct controls of the threat's vectors
     */
    public Collection<ISecurityControl> findForThreat(final IThreat.Type threatType) {
        return CalculatorService.findThreatScope(m_store.getThreats().get(threatType));
    }

    /**
     * @return every control as a full DTO
     */
    public Collection<SecurityControlDto> getControls() {
        List<SecurityControlDto> controls = new ArrayList<>();
        for (ISecurityControl control : m_store.getSecurityControls().values()) {
            controls.add(new SecurityControlDto(control));
        }
        return controls;
    }

    /**
     * Sets the enabled flag of each named control that differs; when any changed, records one
     * change event by the current user. Names of no control are passed over.
     */
    public synchronized void postControls(final List<SecurityControlDto> controls) {
        Set<ISecurityControlChangeEventItem> changes = new LinkedHashSet<>();
        for (SecurityControlDto dto : controls) {
            ISecurityControl control = findByName(dto.getName());
            if (control != null && control.isEnabled() != dto.isEnabled()) {
                control.setEnabled(dto.isEnabled());
                changes.add(new SecurityControlChangeEvent.Item(control.getName(),
                        dto.isEnabled() ? Action.ENABLED : Action.DISABLED));
            }
        }
        if (!changes.isEmpty()) {
            m_eventService.addEvent(new SecurityControlChangeEvent(new Date(), m_userPreferences.getUser().getUserId(), changes));
        }
    }

    @Autowired
    private DataStore m_store;

    @Autowired
    private IEventService m_eventService;

    @Autowired
    private IUserPreferenceService m_userPreferences;
}
