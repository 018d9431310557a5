/*
 * Builds a localized ThreatResource by finding a resource bundle named after the threat and
 * turning its JSON text into an object with Jackson.
 */
package com.belbeno.controls.api.resource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belbeno.controls.dto.JSONResourceBundleControl;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

public class ThreatResource extends GradedResource {

    public static ThreatResource create(String name, Locale locale) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        ResourceBundle rb = ResourceBundle.getBundle("threat." + name, locale, new JSONResourceBundleControl());
        // The bundle name and the key are the same string, so name "x" reads key "threat.x"; a
        // JSON mapping failure is thrown as IOException.
        return mapper.readValue(rb.getString("threat." + name), ThreatResource.class);
    }
}
