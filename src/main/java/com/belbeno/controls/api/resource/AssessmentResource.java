package com.belbeno.controls.api.resource;

import java.util.Date;

/**
 * The representation of a coverage assessment run for a Team
 */
public class AssessmentResource {
    private long m_id;
    private Date m_timestamp;
    /**
     * False until setAssessing is called.
     */
    private boolean m_assessing;

    /**
     * @param id Sets the assessment ID
     */
    public void setId(final long id) {
        m_id = id;
    }

    /**
     * @return The assessment ID
     */
    public Long getId() {
        // The field is a primitive, so this boxed value is never null; an ID never set reads as 0.
        return m_id;
    }

	/**
     * @param timestamp Sets the timestamp of the assessment
     */
    public void setTimestamp(final Date timestamp) {
        m_timestamp = timestamp;
    }

    /**
     * @return The timestamp of the assessment
     */
    public Date getTimestamp() {
        return m_timestamp;
    }

    /**
     * @param assessing Sets assessing indicator
     */
    public void setAssessing(final boolean assessing) {
        m_assessing = assessing;
    }

    /**
     * @return true if team is assessing coverage
     */
    public boolean isAssessing(){
    	return m_assessing;
    }
}
