package com.belbeno.coveragecalc.spi.results;

/**
 * The scores calculated for a scope of security controls.
 */
public interface IResults {

    /**
     * @return the score of the whole scope, from 0 to 100
     */
    Double getScore();

    /**
     * @return the score of the named security control, null when it is outside the scope
     */
    IGroupScore getGroupScore(String securityControlName);

    /**
     * @return the score of the named configuration, null when it is outside the scope
     */
    IMemberScore getMemberScore(String configurationName);
}
