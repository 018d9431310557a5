package com.belbeno.controls.api.resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.data.domain.Sort;

public class PageResource<T> {
    
    /**
     * @return The resources on the requested page
     */
    public List<T> getResources() {
        // Read-only view. It is never null, because both the initializer and the setter substitute
        // an empty list.
        return Collections.unmodifiableList(m_resources);
    }

    public void setResources(final List<T> resources) {
        if (resources == null) {
            // Null becomes an empty list so that getResources never returns null.
            m_resources = Collections.emptyList();
        } else {
            // Copies the list so that later changes by the caller do not alter this page.
            m_resources = new ArrayList<>(resources);
        }
    }
    
    /**
     * Returns the requested page
     * 
     * @return The requested page number
     */
    public int getPage() {
        return m_page;
    }

    public void setPage(final int page) {
        m_page = page;
    }
    
    /**
     * Returns the requested per page limit value
     * 
     * @return The requested per page limit value
     */
    public int getPerPage() {
        return m_perPageLimit;
    }

    public void setPerPage(final int limit) {
        m_perPageLimit = limit;
    }
    
    /**
     * Returns the sort properties used to retrieve the resources on the requested page
     * 
     * @return The sort properties
     */
    public Sort getSort() {
        return m_sort;
    }

    public void setSort(final Sort sort) {
        m_sort = sort;
    }
    
    /**
     * Returns the total number of resources available on all pages for the query
     * 
     * @return The total number of resources available on all pages for the query
     */
    public long getTotalAvailable() {
        return m_totalAvailable;
    }

    public void setTotalAvailable(final long total) {
        m_totalAvailable = total;
    }
    
    /**
     * This link contains a URL to query the first representation of this resource.
     * 
     * @return The first page
     */
    public String getFirstUrl() {
        return m_firstUrl;
    }

    public void setFirstUrl(final String url) {
        m_firstUrl = url;
    }
    
    /**
     * This link contains a URL to query the last representation of this resource.
     * 
     * @return The last page
     */
    public String getLastUrl() {
        return m_lastUrl;
    }

    public void setLastUrl(final String url) {
        m_lastUrl = url;
    }
    
    /**
     * When not on the last page, this link contains a URL to query the next representation of this resource.
     * 
     * @return The next page
     */
    public String getNextUrl() {
        return m_nextUrl;
    }

    public void setNextUrl(final String url) {
        m_nextUrl = url;
    }
    
    /**
     * When not on the first page, this link contains a URL to query the previous representation of this 
     * resource.
     * 
     * @return The previous page
     */
    public String getPreviousUrl() {
        return m_previousUrl;
    }

    public void setPreviousUrl(final String url) {
        m_previousUrl = url;
    }
    
    /**
     * Empty until setResources is called, so getResources works on a new instance.
     */
    private List<T> m_resources = Collections.emptyList();
    /**
     * Only set through setPage; the factory stores one-based numbers.
     */
    private int m_page;
    private int m_perPageLimit;
    private Sort m_sort;
    private long m_totalAvailable;
    private String m_firstUrl;
    private String m_lastUrl;
    private String m_nextUrl;
    private String m_previousUrl;
}
