/*
 * Builds the threat DTOs for display. For a threat type it reads the threat from the DataStore,
 * asks CalculatorService for the overall score with a null context, and, when there are at least
 * two completed contexts, for the score in the second-to-last one. It then adds one child entry
 * per threat vector. Each entry's grade is the floor of its score, and its title comes from the
 * JSON resource bundle under a "threat." or "threatvector." prefix.
 */
package com.belbeno.threat.service;

import com.belbeno.controls.dto.Grade;
import com.belbeno.controls.dto.JSONResourceBundleControl;
import com.belbeno.controls.dto.Threat;
import com.belbeno.threat.model.IThreat;
import com.belbeno.threat.model.IThreatVector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Finds threats and grades them: the grade is the floor of the threat's score in the most recent
 * assessment, the last grade that of the completed assessment before it.
 */
@Service
public class ThreatService {

    /**
     * @return the threat, null when unknown
     */
    public IThreat findByName(final String name) {
        // Threats are keyed by type, not name, so this scans the values; the first threat whose
        // name matches exactly is returned.
        for (IThreat threat : m_store.getThreats().values()) {
            if (threat.getName().equals(name)) {
                return threat;
            }
        }
        return null;
    }

    public Collection<Threat> getThreats(final Locale locale) {
        List<Threat> threats = new ArrayList<>();
        for (IThreat.Type type : m_store.getThreats().keySet()) {
            threats.add(getThreat(type, locale));
        }
        return threats;
    }

    public Threat getThreat(final IThreat.Type threatType, final Locale locale) {
        IThreat threat = m_store.getThreats().get(threatType);
        List<AssessmentContext> contexts = m_assessmentService.findCompletedContexts();
        Threat dto = create("threat.", threat.getName(), locale,
                m_calculatorService.calculateOverallResults(null, threatType).getScore());
        // With contexts [A, B, C], index size minus 2 picks B; with one or no completed context,
        // lastGrade is left unset.
        if (contexts.size() > 1) {
            dto.setLastGrade((int) Math.floor(
                    m_calculatorService.calculateOverallResults(contexts.get(contexts.size() - 2), threatType).getScore()));
        }
        // The band is taken from the already floored integer grade, not the raw score, so a score
        // of 7.9 is banded as 7.
        dto.setCurrentGradeEnumeration(Grade.getGradeForScore(dto.getGrade()).name());
        List<Threat> vectors = new ArrayList<>();
        for (IThreatVector vector : threat.getThreatVectors()) {
            vectors.add(create("threatvector.", vector.getName(), locale,
                    m_calculatorService.calculateResultsByThreatVector(null, vector).getScore()));
        }
        dto.setVectors(vectors);
        return dto;
    }

    private static Threat create(final String prefix, final String name, final Locale locale, final double score) {
        Threat dto = new Threat();
        dto.setName(name);
        dto.setTitle(ms_control.getTitle(prefix, name, locale));
        // Floor, then cast: 7.9 gives 7, and a negative score such as -0.5 gives -1 rather than 0.
        dto.setGrade((int) Math.floor(score));
        return dto;
    }

    private static final JSONResourceBundleControl ms_control = new JSONResourceBundleControl();

    @Autowired
    private DataStore m_store;
    @Autowired
    private AssessmentService m_assessmentService;
    @Autowired
    private CalculatorService m_calculatorService;
}
