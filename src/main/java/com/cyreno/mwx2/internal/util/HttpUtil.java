package com.cyreno.mwx2.internal.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    private HttpUtil() {
    }

    /**
     * An unopened connection to url that sends userAgent as its User-Agent.
     */
    public static HttpURLConnection getHttpUrlConnection(String url, String userAgent) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        urlConnection.setRequestProperty("User-Agent", userAgent);
        return urlConnection;
    }
}
