/*
 * Adds an integer grade to a named resource and derives its level name by mapping that grade
 * through Grade.getGradeForScore.
 */
package com.belbeno.controls.api.resource;

import com.belbeno.controls.dto.Grade;

/**
 * Describes a named resource that carries a grade
 */
abstract public class GradedResource extends NamedResource {

    private int m_grade;

    public int getGrade() {
        return m_grade;
    }

    public void setGrade(int grade) {
        this.m_grade = grade;
    }

    public String getGradeLevel() {
        return Grade.getGradeForScore(m_grade).name();
    }
}
