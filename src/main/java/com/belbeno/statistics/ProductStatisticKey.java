package com.belbeno.statistics;

/**
 * The kinds of product statistics.
 */
public enum ProductStatisticKey {
    GENERATED_REPORT
}
