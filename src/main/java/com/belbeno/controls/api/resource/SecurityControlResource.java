package com.belbeno.controls.api.resource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belbeno.controls.dto.JSONResourceBundleControl;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The representation of a security control for use in the REST API
 */
public class SecurityControlResource extends AssessmentCoverageResource {
    public static SecurityControlResource create(final String name, final Locale locale) throws IOException {
        final ObjectMapper objectMapper = new ObjectMapper();
        // Loads the locale-specific bundle "securitycontrol.<name>" and parses the JSON stored
        // under the same key. A missing bundle or key throws MissingResourceException.
        ResourceBundle resourceBundle = ResourceBundle.getBundle("securitycontrol." + name, locale, new JSONResourceBundleControl());
        return objectMapper.readValue(resourceBundle.getString("securitycontrol." + name), SecurityControlResource.class);
    }

    /**
     * @return true if the security control is enabled for the team
     */
    public boolean isEnabled() {
        return m_enabled;
    }

    public void setEnabled(final boolean enabled) {
        m_enabled = enabled;
    }

    /**
     * False until setEnabled is called, including when the bundle JSON does not set it.
     */
    private boolean m_enabled;
}
