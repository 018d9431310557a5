package com.belbeno.controls.dto;

import com.belbeno.threat.model.Asset;

import java.util.List;

/**
 * Guidance with the assets it applies to, for the step-by-step report.
 */
public class GuidanceWithAssets extends Guidance {

    private List<Asset> m_assets;

    public List<Asset> getAssets() {
        return m_assets;
    }

    public void setAssets(final List<Asset> assets) {
        m_assets = assets;
    }
}
