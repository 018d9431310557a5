/*
 * An immutable configuration name, set once by the constructor.
 */
package com.belbeno.controls.dto;

/**
 * A configuration by name.
 */
public class ConfigurationDto {

    private final String m_name;

    public ConfigurationDto(final String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }
}
