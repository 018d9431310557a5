package com.belbeno.nexpose.domain;

/**
 * A site of the scan console: a set of assets scanned together.
 */
public class SiteSummary {

    private final String m_name;
    private final Integer m_id;

    public SiteSummary(final String name, final int id) {
        m_name = name;
        m_id = id;
    }

    public Integer getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }
}
