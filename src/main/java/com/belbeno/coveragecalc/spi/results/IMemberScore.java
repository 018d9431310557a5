package com.belbeno.coveragecalc.spi.results;

/**
 * The score of a configuration.
 */
public interface IMemberScore {

    double getScore();
}
