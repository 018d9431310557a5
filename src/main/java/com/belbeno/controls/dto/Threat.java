package com.belbeno.controls.dto;

import java.util.List;

/**
 * A graded threat with its localized title and graded vectors (each vector is a Threat holding
 * only its name, title and grade).
 */
public class Threat {

    private String m_name;
    private String m_title;
    private int m_grade;
    private int m_lastGrade = -1;
    private String m_currentGradeEnumeration;
    private List<Threat> m_vectors;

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

    public int getGrade() {
        return m_grade;
    }

    public void setGrade(final int grade) {
        m_grade = grade;
    }

    /**
     * @return the grade of the assessment before the most recent one, -1 when there is none
     */
    public int getLastGrade() {
        return m_lastGrade;
    }

    public void setLastGrade(final int lastGrade) {
        m_lastGrade = lastGrade;
    }

    public String getCurrentGradeEnumeration() {
        return m_currentGradeEnumeration;
    }

    public void setCurrentGradeEnumeration(final String currentGradeEnumeration) {
        m_currentGradeEnumeration = currentGradeEnumeration;
    }

    public List<Threat> getVectors() {
        return m_vectors;
    }

    public void setVectors(final List<Threat> vectors) {
        m_vectors = vectors;
    }
}
