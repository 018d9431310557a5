/*
 * Builds a PageResource from a Spring Pageable, a total count and the page's items, filling
 * one-based page numbers and first, next, previous and last links derived from the request URI.
 */
package com.belbeno.controls.api.resource;

import java.net.URI;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.web.util.UriComponentsBuilder;

public final class PageResourceFactory {
    private PageResourceFactory() {
    }

    public static <T> PageResource<T> createPageResource(final URI pageUri, final Pageable pageable,
            final long totalAvailable, final List<T> resources) {
        final PageResource<T> pageResource = new PageResource<>();

        // Pageable page numbers are zero-based; the resource exposes one-based pages
        final int page = pageable.getPageNumber() + 1;
        final int pageSize = pageable.getPageSize();

        pageResource.setPage(page);
        pageResource.setPerPage(pageSize);
        pageResource.setSort(pageable.getSort());
        pageResource.setTotalAvailable(totalAvailable >= 0 ? totalAvailable : 0);
        pageResource.setResources(resources);

        final UriComponentsBuilder builder = UriComponentsBuilder.fromUri(pageUri);
        // The builder is shared and mutated by each replaceQueryParam, so per_page set here stays
        // in every link and each page value overwrites the one before.
        builder.replaceQueryParam("per_page", pageSize);

        final URI firstPageUri = builder.replaceQueryParam("page", 1).build().toUri();
        pageResource.setFirstUrl(firstPageUri.toString());

        // A next link exists only while items remain past this page: page 2 of size 20 with 45
        // total gives 40 < 45, while page 3 gives 60, so none.
        if ((page * pageSize) < totalAvailable) {
            final URI nextPageUri = builder.replaceQueryParam("page", page + 1).build().toUri();
            pageResource.setNextUrl(nextPageUri.toString());
        }

        if (page > 1) {
            final URI prevPageUri = builder.replaceQueryParam("page", page - 1).build().toUri();
            pageResource.setPreviousUrl(prevPageUri.toString());
        }

        // Ceiling division: 45 items of size 20 give 2 plus 1 for the remainder, so page 3.
        final long lastPage = (totalAvailable / pageSize) + (totalAvailable % pageSize == 0 ? 0 : 1);
        final URI lastPageUri = builder.replaceQueryParam("page", lastPage).build().toUri();
        pageResource.setLastUrl(lastPageUri.toString());

        return pageResource;
    }
}
