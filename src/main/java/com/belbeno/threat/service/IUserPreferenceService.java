package com.belbeno.threat.service;

import com.belbeno.controls.dto.FilterSet;

/**
 * The current user and that user's preferences.
 */
public interface IUserPreferenceService {

    User getUser();

    /**
     * @return the user's filters, null when there are none
     */
    FilterSet getFilters();

    /**
     * A signed-in user.
     */
    interface User {

        String getUserId();
    }
}
