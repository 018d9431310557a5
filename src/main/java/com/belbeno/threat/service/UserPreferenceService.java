package com.belbeno.threat.service;

import com.belbeno.controls.dto.FilterSet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Stand-in for sign-in: the current user is the id in setting controls.user (default the OS user
 * name); the filters come from the data file.
 */
@Service
public class UserPreferenceService implements IUserPreferenceService {

    @Value("${controls.user:${user.name}}")
    private String m_userId;
    @Autowired
    private DataStore m_store;

    @Override
    public User getUser() {
        return () -> m_userId;
    }

    @Override
    public FilterSet getFilters() {
        return m_store.read("filters", FilterSet.class);
    }
}
