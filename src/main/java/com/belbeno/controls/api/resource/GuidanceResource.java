/*
 * Represents remediation guidance for the REST API, loaded from a locale-specific JSON resource
 * bundle and bound by Jackson onto its setters. Reference setters add fixed prefixes, list
 * properties are copied in and exposed read-only, and the nested Reference and Section types carry
 * titled links and HTML content.
 */
package com.belbeno.controls.api.resource;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belbeno.controls.dto.ContentBlock;
import com.belbeno.controls.dto.JSONResourceBundleControl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class GuidanceResource extends NamedResource {

    /**
     * Both the bundle base name and the key inside it are guidance. followed by the name, so
     * guidance named x reads key guidance.x from bundle guidance.x.
     */
    public static GuidanceResource create(final String name, final Locale locale) throws IOException {
        final ObjectMapper objectMapper = new ObjectMapper();
        final ResourceBundle resourceBundle = ResourceBundle.getBundle("guidance." + name, locale, new JSONResourceBundleControl());
        return objectMapper.readValue(resourceBundle.getString("guidance." + name), GuidanceResource.class);
    }

    private Date m_assessmentTimestamp;
    private String m_domain;
    private String m_sansRef; 
    private String m_dsdRef;
    private String m_nistRef;
    private double m_improvementGrade;
    private double m_improvementDelta;
    private double m_targetGrade;
    private List<Section> m_sections;
    private List<Reference> m_references;
    
    private String m_applicableAssetsUrl;

    public Date getAssessmentTimestamp() {
        return m_assessmentTimestamp;
    }

    public void setAssessmentTimestamp(final Date timestamp) {
        m_assessmentTimestamp = timestamp;
    }

    /**
     * Returns a read-only view of the copy stored by the setter, or null when none was set.
     */
    public List<Reference> getReferences() {
        return m_references != null ? Collections.unmodifiableList(m_references) : null;
    }

    /**
     * Copying decouples the stored list from the caller's list; null stays null rather than
     * becoming empty.
     */
    public void setReferences(final List<Reference> references) {
        m_references = references != null ? new ArrayList<>(references) : null;
    }

    public String getDomain() {
        return m_domain;
    }

    public void setDomain(final String domain) {
        m_domain = domain;
    }

    /**
     * Jackson names the output property cscReference from this getter, while input arrives through
     * setSansRef, so the names differ on the way in and out.
     */
    public String getCscReference() {
        return m_sansRef;
    }

    /**
     * A non-empty value gets the prefix and a space, so 5 becomes Critical Control 5; null and
     * empty are stored unchanged.
     */
    public void setSansRef(final String sansRef) {
    	if (sansRef != null && !sansRef.isEmpty()) { // Add the prefix
    		m_sansRef = ms_sansRefName + " " + sansRef; 
    	} else {
    		m_sansRef = sansRef;
    	}
    }
    
    public String getAsdReference() {
        return m_dsdRef;
    }

    /**
     * Unlike setSansRef no space is added, so 3 becomes Mitigation #3; null and empty are stored
     * unchanged.
     */
    public void setDsdRef (final String dsdRef) {
    	if (dsdRef != null && !dsdRef.isEmpty()) { // Add the prefix
    		m_dsdRef = ms_dsdRefName + dsdRef;
    	} else {
    		m_dsdRef = dsdRef;
    	}
    }
    
    public String getNistReference() {
        return m_nistRef;
    }

    public void setNistRef (final String nistRef) {
        m_nistRef = nistRef;
    }

    public double getImprovementGrade() {
        return m_improvementGrade;
    }

    public void setImprovementGrade(final double improvementGrade) {
        m_improvementGrade = improvementGrade;
    }

    public double getImprovementDelta() {
        return m_improvementDelta;
    }

    public void setImprovementDelta(final double improvementDelta) {
        m_improvementDelta = improvementDelta;
    }

    public double getTargetGrade() {
        return m_targetGrade;
    }

    public void setTargetGrade(final double targetGrade) {
        m_targetGrade = targetGrade;
    }

    public List<Section> getSections() {
        return m_sections != null ? Collections.unmodifiableList(m_sections) : null;
    }

    public void setSections(final List<Section> sections) {
        m_sections = sections != null ? new ArrayList<>(sections) : null;
    }

    static class Reference {

        private String m_referenceTitle;
        private String m_url;

        public String getTitle() {
            return m_referenceTitle;
        }

        public void setTitle(final String title) {
            m_referenceTitle = title;
        }

        public String getUrl() {
            return m_url;
        }

        public void setUrl(final String url) {
            m_url = url;
        }

        /**
         * Writes into the URL field, so a reference whose JSON supplies content instead of url
         * still gets its link.
         */
        @Deprecated
        public void setContent(final String content) {
            m_url = content;
        }
    }

    static class Section {

        private String m_sectionTitle;
        private String m_content;

        public String getTitle() {
            return m_sectionTitle;
        }

        public void setTitle(final String title) {
            m_sectionTitle = title;
        }

        public String getContent() {
            return m_content;
        }

        /**
         * Renders each block to HTML and joins them with <br/> between, never before the first, so
         * blocks A, B, C give A<br/>B<br/>C; an empty list gives an empty string and null gives
         * null.
         */
        @Deprecated
        public void setContent(final List<ContentBlock> content) {

            if (content != null) {
                final StringBuilder html = new StringBuilder();
                for (final ContentBlock listContent : content) {
                    if (html.length() != 0) {
                        html.append("<br/>");
                    }
                    html.append(listContent.contentToHTML());
                }
                m_content = html.toString();
            } else {
                m_content = null;
            }
        }
    }
    	
    /**
     * Prefixes used by setSansRef and setDsdRef; as static fields they are set at class
     * initialization, before any setter runs.
     */
    private static String ms_sansRefName = "Critical Control";
    private static String ms_dsdRefName = "Mitigation #";
}
