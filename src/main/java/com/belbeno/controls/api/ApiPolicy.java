package com.belbeno.controls.api;

/**
 * Constant holder for the API paths that ApiEndpointController maps.
 */
public final class ApiPolicy {

    private ApiPolicy() {
    }

    /**
     * The version of this API.
     */
    public static final String VERSION = "1.0";

    /**
     * The base URL for the API.
     */
    public static final String BASE_URL = "/api";

    /**
     * The version specific URL based the {@link #VERSION}.
     */
    public static final String VERSION_URL = BASE_URL + "/" + VERSION;

}
