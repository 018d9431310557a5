package com.belbeno.coveragecalc.spi.coverage;

/**
 * Covered and assessed asset counts, with the percentage covered.
 */
public interface ICoverageSummary {

    long getCovered();

    long getTotal();

    double getPercentageCovered();
}
