/*
 * Immutable wrapper around a value of any type; toString uses String.valueOf, so a null value
 * prints as "null".
 */
package com.belbeno.statistics;

/**
 * The value of one product statistic.
 */
public class ProductStatisticValue {

    private final Object m_value;

    public ProductStatisticValue(final Object value) {
        m_value = value;
    }

    public Object getValue() {
        return m_value;
    }

    @Override
    public String toString() {
        return String.valueOf(m_value);
    }
}
