package com.belbeno.controls.dto;

/**
 * One entry of a user's filter category, and whether it is selected.
 */
public class Filter {

    private String m_name;
    private boolean m_selected;

    public String getName() {
        return m_name;
    }

    public void setName(final String name) {
        m_name = name;
    }

    public boolean isSelected() {
        return m_selected;
    }

    public void setSelected(final boolean selected) {
        m_selected = selected;
    }
}
