package com.belbeno.threat.service;

import com.belbeno.threat.model.IThreat;

/**
 * Asset counts.
 */
public interface IAssetSummaryService {

    /**
     * @return how many assets have a finding for one of the threat's configurations
     */
    long getAssetCountByThreatType(IThreat.Type threatType);
}
