/*
 * A mutable holder of six filter lists, one each for sites, asset-group tags, criticality tags,
 * owner tags, location tags and custom tags, plus a flag for choosing all sites. Each list starts
 * empty, so a getter returns null only after a setter has stored null. Setters replace the stored
 * list, and getters return that same list, so changes made through a getter change this set.
 */
package com.belbeno.controls.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's filters, by category.
 */
public class FilterSet {

    /**
     * Initialised here so that a new set has an empty list, not null, for every category.
     */
    private List<Filter> m_siteFilter = new ArrayList<>();
    private List<Filter> m_assetGroupTagFilter = new ArrayList<>();
    private List<Filter> m_criticalityTagFilter = new ArrayList<>();
    private List<Filter> m_ownerTagFilter = new ArrayList<>();
    private List<Filter> m_locationTagFilter = new ArrayList<>();
    private List<Filter> m_customTagFilter = new ArrayList<>();
    /**
     * Defaults to false; nothing in this class ties it to the contents of the site list.
     */
    private boolean m_selectAllSiteIDs;

    public List<Filter> getSiteFilter() {
        return m_siteFilter;
    }

    /**
     * Keeps the given list as it is, null included; getSiteFilter then returns that list.
     */
    public void setSiteFilter(final List<Filter> siteFilter) {
        m_siteFilter = siteFilter;
    }

    public List<Filter> getAssetGroupTagFilter() {
        return m_assetGroupTagFilter;
    }

    public void setAssetGroupTagFilter(final List<Filter> assetGroupTagFilter) {
        m_assetGroupTagFilter = assetGroupTagFilter;
    }

    public List<Filter> getCriticalityTagFilter() {
        return m_criticalityTagFilter;
    }

    public void setCriticalityTagFilter(final List<Filter> criticalityTagFilter) {
        m_criticalityTagFilter = criticalityTagFilter;
    }

    public List<Filter> getOwnerTagFilter() {
        return m_ownerTagFilter;
    }

    public void setOwnerTagFilter(final List<Filter> ownerTagFilter) {
        m_ownerTagFilter = ownerTagFilter;
    }

    public List<Filter> getLocationTagFilter() {
        return m_locationTagFilter;
    }

    public void setLocationTagFilter(final List<Filter> locationTagFilter) {
        m_locationTagFilter = locationTagFilter;
    }

    public List<Filter> getCustomTagFilter() {
        return m_customTagFilter;
    }

    public void setCustomTagFilter(final List<Filter> customTagFilter) {
        m_customTagFilter = customTagFilter;
    }

    public boolean isSelectAllSiteIDs() {
        return m_selectAllSiteIDs;
    }

    public void setSelectAllSiteIDs(final boolean selectAllSiteIDs) {
        m_selectAllSiteIDs = selectAllSiteIDs;
    }
}
