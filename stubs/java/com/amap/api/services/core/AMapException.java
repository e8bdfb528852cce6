package com.amap.api.services.core;

/**
 * Stand-in for AMap's search SDK (com.amap.api:search; see poisearch.PoiSearch): a search failed.
 */
public class AMapException extends Exception {

    public AMapException(String message) {
        super(message);
    }

    public AMapException(String message, Throwable cause) {
        super(message, cause);
    }
}
