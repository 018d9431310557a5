/*
 * A mutable holder of one guidance item with getters and setters only; nothing in it computes,
 * checks or copies a value. Its sections hold HTML that Section.setContent builds by joining
 * content blocks. GuidanceWithAssets adds the affected asset list to these fields for the
 * step-by-step report. The three numbers have no link to one another in this class, so whoever
 * fills them must keep them consistent.
 */
package com.belbeno.controls.dto;

import java.util.List;
import java.util.Map;

/**
 * Localized guidance, read from its bundle, with its improvement delta and grades.
 */
public class Guidance {

    private String m_name;
    private String m_title;
    private String m_domain;
    /**
     * This and the next two reference strings are stored as given; nothing here checks or formats
     * them.
     */
    private String m_sansRef;
    private String m_dsdRef;
    private String m_nistRef;
    /**
     * Each section's HTML is already joined, with block titles turned into h4 headings, by
     * Section.setContent.
     */
    private List<Section> m_sections;
    private List<Map<String, String>> m_references;
    /**
     * Primitive doubles default to 0.0, so an unset delta or grade reads as 0 and not as absent.
     */
    private double m_improvementDelta;
    private double m_improvementGrade;
    private double m_targetGrade;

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

    public String getDomain() {
        return m_domain;
    }

    public void setDomain(final String domain) {
        m_domain = domain;
    }

    public String getSansRef() {
        return m_sansRef;
    }

    public void setSansRef(final String sansRef) {
        m_sansRef = sansRef;
    }

    public String getDsdRef() {
        return m_dsdRef;
    }

    public void setDsdRef(final String dsdRef) {
        m_dsdRef = dsdRef;
    }

    public String getNistRef() {
        return m_nistRef;
    }

    public void setNistRef(final String nistRef) {
        m_nistRef = nistRef;
    }

    public List<Section> getSections() {
        return m_sections;
    }

    /**
     * Stores the list as given, null included; getSections returns that same list.
     */
    public void setSections(final List<Section> sections) {
        m_sections = sections;
    }

    /**
     * @return the references, each with a "title" and a "url"
     */
    public List<Map<String, String>> getReferences() {
        return m_references;
    }

    public void setReferences(final List<Map<String, String>> references) {
        m_references = references;
    }

    public double getImprovementDelta() {
        return m_improvementDelta;
    }

    public void setImprovementDelta(final double improvementDelta) {
        m_improvementDelta = improvementDelta;
    }

    public double getImprovementGrade() {
        return m_improvementGrade;
    }

    public void setImprovementGrade(final double improvementGrade) {
        m_improvementGrade = improvementGrade;
    }

    public double getTargetGrade() {
        return m_targetGrade;
    }

    public void setTargetGrade(final double targetGrade) {
        m_targetGrade = targetGrade;
    }
}
