package com.belbeno.controls.api.resource;

/**
 * Describes a resource with a name and a localized title.
 */
public abstract class NamedResource {

    private String m_name;
    private String m_title;

    public String getName() {
        return m_name;
    }

    public void setName(final String name) {
        m_name = name;
    }

    public String getTitle() {
        return m_title;
    }

    public void setTitle(final String title) {
        m_title = title;
    }
}
