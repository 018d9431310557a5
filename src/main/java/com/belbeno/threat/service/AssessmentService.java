package com.belbeno.threat.service;

import com.belbeno.threat.model.IAssessment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Finds assessments; the most recent one is the latest that is not still assessing.
 */
@Service
public class AssessmentService {

    public Collection<IAssessment> findAllAssessments() {
        List<IAssessment> assessments = new ArrayList<>();
        for (AssessmentContext context : m_store.getContexts()) {
            assessments.add(context.getAssessment());
        }
        return assessments;
    }

    /**
     * @return the assessment with the ID, null when there is none
     */
    public IAssessment findAssessmentById(final Long id) {
        for (AssessmentContext context : m_store.getContexts()) {
            if (context.getAssessment().getID() == id) {
                return context.getAssessment();
            }
        }
        return null;
    }

    /**
     * @return the most recent assessment, null when there is none
     */
    public IAssessment findMostRecentAssessment() {
        AssessmentContext context = findMostRecentContext();
        return (context != null) ? context.getAssessment() : null;
    }

    /**
     * @return the most recent assessment with its findings, null when there is none
     */
    public AssessmentContext findMostRecentContext() {
        List<AssessmentContext> contexts = findCompletedContexts();
        return contexts.isEmpty() ? null : contexts.get(contexts.size() - 1);
    }

    /**
     * @return the assessments that are not still assessing, oldest first
     */
    public List<AssessmentContext> findCompletedContexts() {
        List<AssessmentContext> contexts = new ArrayList<>();
        for (AssessmentContext context : m_store.getContexts()) {
            if (!context.getAssessment().isAssessing()) {
                contexts.add(context);
            }
        }
        return contexts;
    }

    @Autowired
    private DataStore m_store;
}
