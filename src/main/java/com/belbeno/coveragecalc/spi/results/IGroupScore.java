package com.belbeno.coveragecalc.spi.results;

/**
 * The score of a security control.
 */
public interface IGroupScore {

    double getScore();
}
