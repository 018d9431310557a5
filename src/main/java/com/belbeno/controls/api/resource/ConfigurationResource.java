/*
 * Builds a configuration description for the REST API by reading a locale-specific JSON string
 * from a resource bundle and binding it onto this class with Jackson.
 */
package com.belbeno.controls.api.resource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belbeno.controls.dto.JSONResourceBundleControl;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * The representation of a configuration for use in the REST API
 */
public class ConfigurationResource extends AssessmentCoverageResource {

    public static ConfigurationResource create(String name, Locale locale) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        ResourceBundle resourceBundle = ResourceBundle.getBundle("configuration." + name, locale, new JSONResourceBundleControl());
        return objectMapper.readValue(resourceBundle.getString("configuration." + name), ConfigurationResource.class);
    }

    /**
     * Discards its argument, so a templates value passed in never reaches the resource.
     */
    @Deprecated
    void setTemplates(final Map<String, String> mitreTemplates) {
    }
}
