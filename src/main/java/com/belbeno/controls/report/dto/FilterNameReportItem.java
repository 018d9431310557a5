package com.belbeno.controls.report.dto;

/**
 * One selected filter of a category, as the executive report lists it.
 */
public class FilterNameReportItem {
    public String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
