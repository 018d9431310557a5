/*
 * Records one batch of security control changes made through SecurityControlService.postControls,
 * which builds an Item per changed control and then this event. It keeps the time, the user id and
 * the set of items, and always reports a null reason.
 */
package com.belbeno.threat.service;

import com.belbeno.threat.service.util.ISecurityControlChangeEventItem;

import java.util.Date;
import java.util.Set;

/**
 * Security controls enabled or disabled through the API; such a change gives no reason.
 */
public class SecurityControlChangeEvent implements ISecurityControlChangeEvent {

    private final Date m_eventTime;
    private final String m_user;
    /**
     * The set is kept as passed, not copied, so its order is the caller's; postControls passes a
     * LinkedHashSet filled in the order the changes were made.
     */
    private final Set<ISecurityControlChangeEventItem> m_changes;

    public SecurityControlChangeEvent(final Date eventTime, final String user,
            final Set<ISecurityControlChangeEventItem> changes) {
        m_eventTime = eventTime;
        m_user = user;
        m_changes = changes;
    }

    @Override
    public Date getEventTime() {
        return m_eventTime;
    }

    @Override
    public String getUser() {
        return m_user;
    }

    @Override
    public String getReason() {
        return null;
    }

    @Override
    public Set<ISecurityControlChangeEventItem> getChanges() {
        return m_changes;
    }

    /**
     * One control changed.
     */
    static final class Item implements ISecurityControlChangeEventItem {

        /**
         * Item does not override equals or hashCode, so a set holds two items naming the same
         * control as separate entries.
         */
        private final String m_securityControlName;
        private final Action m_action;

        Item(final String securityControlName, final Action action) {
            m_securityControlName = securityControlName;
            m_action = action;
        }

        @Override
        public Action getAction() {
            return m_action;
        }

        @Override
        public String getSecurityControlName() {
            return m_securityControlName;
        }
    }
}
