package com.belbeno.threat.model;

import com.belbeno.controls.dto.AssetDMO;

import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * An asset of a threat with its findings for that threat's configurations, grouped by state name.
 */
public class Asset implements IAssetSummary {

    private final AssetDMO m_asset;
    private final Map<String, Set<IConfigurationFinding>> m_countermeasureStatus;

    public Asset(final AssetDMO asset, final Map<String, Set<IConfigurationFinding>> countermeasureStatus) {
        m_asset = asset;
        m_countermeasureStatus = countermeasureStatus;
    }

    @Override
    public String getHostname() {
        return m_asset.getHostname();
    }

    @Override
    public String getIpAddress() {
        return m_asset.getIpAddress();
    }

    @Override
    public String getName() {
        return m_asset.getName();
    }

    @Override
    public String getOs() {
        return m_asset.getOs();
    }

    @Override
    public Date getTimeStamp() {
        return m_asset.getDate();
    }

    /**
     * @return the name of the asset's risk level, null when it has no risk score
     */
    public String getRisk() {
        return (m_asset.getRiskScore() != null) ? Risk.getRiskForScore(m_asset.getRiskScore()).name() : null;
    }

    /**
     * @return state name to the findings in that state
     */
    public Map<String, Set<IConfigurationFinding>> getCountermeasureStatus() {
        return m_countermeasureStatus;
    }
}
