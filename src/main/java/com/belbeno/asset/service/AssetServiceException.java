package com.belbeno.asset.service;

/**
 * An asset look-up failed.
 */
public class AssetServiceException extends Exception {

    public AssetServiceException(final String message) {
        super(message);
    }
}
