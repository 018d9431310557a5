package com.belbeno.threat.service;

import com.belbeno.threat.service.util.ISecurityControlChangeEventItem;

import java.util.Set;

/**
 * Security controls were enabled or disabled.
 */
public interface ISecurityControlChangeEvent extends IEvent {

    @Override
    default Type getType() {
        return Type.CONTROL_CHANGE;
    }

    String getReason();

    /**
     * @return one item per control changed, in the order of the changes
     */
    Set<ISecurityControlChangeEventItem> getChanges();
}
