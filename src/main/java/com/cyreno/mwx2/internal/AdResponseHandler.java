package com.cyreno.mwx2.internal;

/**
 * Takes the ad responses of a request handler. The library's caller hands one in; without it a
 * 200 is not parsed.
 */
public interface AdResponseHandler {
}
