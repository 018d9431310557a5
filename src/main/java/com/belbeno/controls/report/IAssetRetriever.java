package com.belbeno.controls.report;

import com.belbeno.asset.service.AssetServiceException;
import com.belbeno.threat.model.IAssetSummary;
import com.belbeno.threat.model.IThreat;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

/**
 * Defines the interface for the retrieval of asset summaries for a specified threat type.
 */
public interface IAssetRetriever {
    /**
     * Returns one page of asset summaries for the given threat type, sized by the page request;
     * lookup failures surface as AssetServiceException.
     */
    Page<? extends IAssetSummary> getPages(IThreat.Type threatType, PageRequest pageRequest) throws AssetServiceException;
}
