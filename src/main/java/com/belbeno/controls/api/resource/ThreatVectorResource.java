/*
 * Builds a localized ThreatVectorResource the same way, from a bundle and key that both use the
 * "threatvector." prefix, parsed by Jackson.
 */
package com.belbeno.controls.api.resource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belbeno.controls.dto.JSONResourceBundleControl;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

public class ThreatVectorResource extends GradedResource {
   public static ThreatVectorResource create(String name, Locale locale) throws IOException {
      ObjectMapper mapper = new ObjectMapper();
      // A missing bundle or key makes getBundle or getString throw the unchecked
      // MissingResourceException, which this method does not catch.
      ResourceBundle rb = ResourceBundle.getBundle("threatvector." + name, locale, new JSONResourceBundleControl());
      return mapper.readValue(rb.getString("threatvector." + name), ThreatVectorResource.class);
   }

}
