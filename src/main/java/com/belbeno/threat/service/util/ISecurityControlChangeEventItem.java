package com.belbeno.threat.service.util;

/**
 * One security control that was enabled or disabled.
 */
public interface ISecurityControlChangeEventItem {

    Action getAction();

    String getSecurityControlName();

    /**
     * What was done to the control.
     */
    enum Action {
        ENABLED,
        DISABLED
    }
}
