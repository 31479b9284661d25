package com.cyreno.mwx2.example;

import com.cyreno.mwx2.internal.AdRequestUrlBuilder;
import com.cyreno.mwx2.internal.AdResponse;
import com.cyreno.mwx2.internal.AdResponseHandler;
import com.cyreno.mwx2.internal.DefaultRequestHandler;
import com.cyreno.mwx2.internal.RequestData;
import com.cyreno.mwx2.internal.util.MWXContextualParamsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's part, under Robolectric: asks the ad server at -Dad.url for an ad by GET and by POST
 * and prints what each answer holds. It asserts nothing; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRequestExample {

    @Test
    public void requestAds() {
        RequestData requestData = new RequestData(RuntimeEnvironment.getApplication(), "ExampleApp/1.0");
        DefaultRequestHandler handler = new DefaultRequestHandler(new AdRequestUrlBuilder() {},
                new AdResponseHandler() {}, MWXContextualParamsUtil.AdType.BANNER);
        handler.setUnityToken("example-unity-token");
        print("GET", handler.httpGet(requestData, System.getProperty("ad.url")));
        print("POST", handler.httpPost(requestData, System.getProperty("ad.url")));
    }

    private static void print(String method, AdResponse ad) {
        System.out.println(method + ": error " + ad.getErrorCode() + ", type " + ad.getAdType()
                + ", creative " + ad.getCreativeId() + ", ad " + ad.getResponse());
    }
}
