/*
 * Plain bean for one named report category and its list of filter items, exposing both as
 * properties through getters and setters as well as public fields.
 */
package com.belbeno.controls.report.dto;

import java.util.List;

@SuppressWarnings({"all"})
public class FilterCategoryReportItem {
    public String name;
    public List<FilterNameReportItem> filterItems;

    public List<FilterNameReportItem> getFilterItems() {
        return filterItems;
    }

    // The list is stored as given, so later changes to the caller's list show through here.
    public void setFilterItems(List<FilterNameReportItem> filterItems) {
        this.filterItems = filterItems;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
