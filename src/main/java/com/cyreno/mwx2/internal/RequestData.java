package com.cyreno.mwx2.internal;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What an ad request is made with: the app's Context and the user agent to send.
 */
public class RequestData {

    /**
     * The device id that each ad server host gave last, by host.
     */
    private static final Map<String, String> mwxIDs = new ConcurrentHashMap<>();

    private final Context context;
    private final String userAgent;

    public RequestData(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    public Context getContext() {
        return context;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public static void storeMWXID(String host, String mwxID) {
        mwxIDs.put(host, mwxID);
    }

    public static String getMWXID(String host) {
        return mwxIDs.get(host);
    }
}
