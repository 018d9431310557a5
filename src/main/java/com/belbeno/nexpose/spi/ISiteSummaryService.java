package com.belbeno.nexpose.spi;

import com.belbeno.nexpose.domain.SiteSummary;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * The sites of the scan console.
 */
public interface ISiteSummaryService {

    /**
     * @return one page of the sites, sorted by the page request's sort ("siteName")
     */
    Page<SiteSummary> findAll(Pageable pageable);
}
