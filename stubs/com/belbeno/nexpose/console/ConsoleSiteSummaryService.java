package com.belbeno.nexpose.console;

import com.belbeno.nexpose.domain.SiteSummary;
import com.belbeno.nexpose.spi.ISiteSummaryService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the scan console, which is not rebuilt: its sites come from setting console.sites
 * ("id:name,id:name").
 */
@Service
public class ConsoleSiteSummaryService implements ISiteSummaryService {

    private final List<SiteSummary> m_sites = new ArrayList<>();

    public ConsoleSiteSummaryService(@Value("${console.sites:}") final String sites) {
        for (String site : sites.split(",")) {
            if (!site.isEmpty()) {
                String[] idName = site.split(":", 2);
                m_sites.add(new SiteSummary(idName[1], Integer.parseInt(idName[0].trim())));
            }
        }
    }

    @Override
    public Page<SiteSummary> findAll(final Pageable pageable) {
        List<SiteSummary> sites = new ArrayList<>(m_sites);
        Sort.Order order = (pageable.getSort() != null) ? pageable.getSort().getOrderFor("siteName") : null;
        if (order != null) {
            Comparator<SiteSummary> byName = Comparator.comparing(SiteSummary::getName);
            sites.sort(order.isAscending() ? byName : byName.reversed());
        }
        int from = Math.min(pageable.getOffset(), sites.size());
        int to = (int) Math.min((long) from + pageable.getPageSize(), sites.size());
        return new PageImpl<>(sites.subList(from, to), pageable, sites.size());
    }
}
