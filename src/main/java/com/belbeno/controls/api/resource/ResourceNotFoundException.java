package com.belbeno.controls.api.resource;

/**
 * A named resource of a request could not be found; the API answers 404.
 */
public class ResourceNotFoundException extends Exception {

    public ResourceNotFoundException(final String message) {
        super(message);
    }
}
