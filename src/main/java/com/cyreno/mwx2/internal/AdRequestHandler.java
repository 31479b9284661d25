package com.cyreno.mwx2.internal;

/**
 * Asks the ad server for an ad. Call it on a worker thread.
 */
public abstract class AdRequestHandler {

    private final AdResponseHandler responseHandler;

    public AdRequestHandler(AdRequestUrlBuilder requestUrlBuilder, AdResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    public AdResponseHandler getResponseHandler() {
        return responseHandler;
    }

    public abstract AdResponse httpGet(RequestData requestData, String url);

    public abstract AdResponse httpPost(RequestData requestData, String url);
}
