package com.belbeno.threat.model;

import java.util.Date;

/**
 * One assessment run: the state of each configuration on each asset at a point in time.
 */
public interface IAssessment {

    long getID();

    Date getAssessmentTime();

    /**
     * @return true while the assessment is still running
     */
    boolean isAssessing();
}
