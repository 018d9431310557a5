package com.belbeno.controls.dto;

import java.util.List;

/**
 * A titled section of guidance, held as HTML.
 */
public class Section {

    private String m_title;
    private String m_htmlContent;

    public String getTitle() {
        return m_title;
    }

    public void setTitle(final String title) {
        m_title = title;
    }

    public String getHtmlContent() {
        return m_htmlContent;
    }

    public void setHtmlContent(final String htmlContent) {
        m_htmlContent = htmlContent;
    }

    /**
     * Builds the HTML from the blocks, joined by "&lt;br/&gt;"; null gives null.
     */
    public void setContent(final List<ContentBlock> content) {
        if (content == null) {
            m_htmlContent = null;
            return;
        }
        StringBuilder html = new StringBuilder();
        for (ContentBlock block : content) {
            if (html.length() != 0) {
                html.append("<br/>");
            }
            html.append(block.contentToHTML());
        }
        m_htmlContent = html.toString();
    }
}
