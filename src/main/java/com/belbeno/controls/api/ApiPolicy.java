package com.belbeno.controls.api;

/**
 * Constant holder. VERSION_URL is "/api/1.0", and ApiEndpointController's mapping repeats that
 * literal, so the two must be kept in step.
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
