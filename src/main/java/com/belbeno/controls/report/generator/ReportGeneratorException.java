/*
 * A checked exception for a report that could not be built; the second constructor keeps the error
 * that caused it.
 */
package com.belbeno.controls.report.generator;

/**
 * A report could not be generated.
 */
public class ReportGeneratorException extends Exception {

    public ReportGeneratorException(final String message) {
        super(message);
    }

    public ReportGeneratorException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
