package com.cyreno.mwx2.internal;

/**
 * Builds the ad server's request URLs. The library's caller hands one to the request handler.
 */
public interface AdRequestUrlBuilder {
}
