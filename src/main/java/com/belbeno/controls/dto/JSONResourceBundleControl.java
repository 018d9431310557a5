package com.belbeno.controls.dto;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Loads a bundle such as "threat.malware" from the JSON file threat/malware.json (with the usual
 * locale suffixes). The bundle has one key, its base name, whose value is the file's text.
 */
public class JSONResourceBundleControl extends ResourceBundle.Control {

    private static final ObjectMapper ms_mapper = new ObjectMapper();

    @Override
    public List<String> getFormats(final String baseName) {
        return Collections.singletonList("json");
    }

    @Override
    public ResourceBundle newBundle(final String baseName, final Locale locale, final String format,
            final ClassLoader loader, final boolean reload) throws IOException {
        URL url = loader.getResource(toResourceName(toBundleName(baseName, locale), format));
        if (url == null) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            final String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new ResourceBundle() {
                @Override
                protected Object handleGetObject(final String key) {
                    return baseName.equals(key) ? text : null;
                }

                @Override
                public Enumeration<String> getKeys() {
                    return Collections.enumeration(Collections.singletonList(baseName));
                }
            };
        }
    }

    /**
     * @return the title in the bundle prefix + name (e.g. "threat." + name), else the name
     */
    public String getTitle(final String prefix, final String name, final Locale locale) {
        try {
            return getConfigurationValue(ResourceBundle.getBundle(prefix + name, locale, this).getString(prefix + name), name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @return the title in the given configuration JSON, else the given name
     */
    public String getConfigurationValue(final String json, final String name) throws IOException {
        JsonNode title = ms_mapper.readTree(json).get("title");
        return (title != null && !title.isNull()) ? title.asText() : name;
    }

    /**
     * @return the text the given header JSON maps the word to, else the word
     */
    public String getHeaderValue(final String json, final String word) throws IOException {
        JsonNode text = ms_mapper.readTree(json).get(word);
        return (text != null && !text.isNull()) ? text.asText() : word;
    }
}
