package com.belbeno.controls.dto;

import java.util.Map;

/**
 * How many assets a threat has, in all and per risk level.
 */
public class AssetRiskSummary {

    private final long m_total;
    private final Map<String, Long> m_riskCounts;

    public AssetRiskSummary(final long total, final Map<String, Long> riskCounts) {
        m_total = total;
        m_riskCounts = riskCounts;
    }

    public long getTotal() {
        return m_total;
    }

    /**
     * @return risk level name to the number of assets at that level
     */
    public Map<String, Long> getRiskCounts() {
        return m_riskCounts;
    }
}
