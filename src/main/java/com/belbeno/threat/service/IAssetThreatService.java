package com.belbeno.threat.service;

import com.belbeno.asset.service.AssetServiceException;
import com.belbeno.threat.model.Asset;
import com.belbeno.threat.model.IThreat;

import java.util.Collection;
import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Assets of a threat with their findings.
 */
public interface IAssetThreatService {

    /**
     * @param uuids the assets to consider, null for all
     * @return one page of the threat's assets among them
     */
    Page<Asset> findByThreat(IThreat.Type threatType, Collection<UUID> uuids, Pageable page)
            throws AssetServiceException;
}
