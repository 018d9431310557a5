package com.belbeno.controls.dto;

/**
 * A block of guidance content: an optional title and an HTML fragment.
 */
public class ContentBlock {

    private String m_title;
    private String m_text;

    public String getTitle() {
        return m_title;
    }

    public void setTitle(final String title) {
        m_title = title;
    }

    public String getText() {
        return m_text;
    }

    public void setText(final String text) {
        m_text = text;
    }

    /**
     * @return the title as an h4 heading (when there is one) followed by the text
     */
    public String contentToHTML() {
        StringBuilder html = new StringBuilder();
        if (m_title != null && !m_title.isEmpty()) {
            html.append("<h4>").append(m_title).append("</h4>");
        }
        if (m_text != null) {
            html.append(m_text);
        }
        return html.toString();
    }
}
