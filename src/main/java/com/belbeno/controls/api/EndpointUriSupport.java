package com.belbeno.controls.api;

import java.net.URI;

import org.springframework.web.util.UriComponentsBuilder;

/**
 * A utility class that provides support for calculating and extracting URIs
 * that are relevant to this API.
 */
public final class EndpointUriSupport {

    private EndpointUriSupport() {
    }

    /**
     * Calculates the base API URI from the given request URI.
     *
     * The request is expected to be for the base "/api" path or for a versioned relative URI; for example:
     * <ul>
     * <li>http://example.com/api/1.0/threats</li>
     * <li>http://example.com/api/other/path</li>
     * </ul>
     *
     * @param requestUri The request URI for the servlet request.
     *
     * @return A URI representing the base API URI, calculated from the request;
     * for example: 'http://example.com/api'.
     *
     * @throws IllegalArgumentException if the URI is not relative to this API.
     */
    public static URI parseApiEndpointUri(URI requestUri) {
        String uri = requestUri.toString();
        // The versioned path is tried first because "/api" is a prefix of "/api/1.0". In the
        // reverse order the version would be cut off. Matching is by first substring occurrence,
        // not by whole path segment.
        int idx = uri.indexOf(ApiPolicy.VERSION_URL);
        int len = ApiPolicy.VERSION_URL.length();
        if (idx < 0) {
            idx = uri.indexOf(ApiPolicy.BASE_URL);
            len = ApiPolicy.BASE_URL.length();
        }
        if (idx < 0)
            throw new IllegalArgumentException("The URI passed is not relative to the this API");
        String baseUri = uri.substring(0, idx + len);
        return UriComponentsBuilder.fromUriString(baseUri).build().toUri();
    }

    /**
     * Builds a URI for the API's root configurations end-point.
     *
     * @param requestUri The request URI.
     *
     * @return a URI for the API's root configurations end-point.
     */
    public static URI buildRootConfigurationsUri(URI requestUri) {
        UriComponentsBuilder builder = UriComponentsBuilder.fromUri(parseApiEndpointUri(requestUri));
        // Appended after the parsed base, for example ".../api/1.0/configurations".
        builder.pathSegment("configurations");
        return builder.build().toUri();
    }

    /**
     * {@link UriComponentsBuilder#build() Builds} a new URI using the given URI and with the query parameters
     * stripped off.
     *
     * @param uri the URI to clear the query parameters from.
     *
     * @return a new URI that has the same scheme, authority, and path as the given URI, but without the query
     * parameters.
     */
    public static URI removeQueryParameters(URI uri) {
        return UriComponentsBuilder.fromUri(uri).replaceQuery(null).build().toUri();
    }

}
