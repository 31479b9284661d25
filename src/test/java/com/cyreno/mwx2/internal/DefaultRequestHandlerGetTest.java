/*
 * Drives GET requests through a banner-format handler against a local test server and checks how
 * each answer maps onto the response. A full ad must come back with every header copied across and
 * no error code. A clear ad type, a 204, or an empty or blank body must give NO_FILL; other
 * statuses and unreadable bodies give SERVER_ERROR, and a refused connection gives INTERNAL_ERROR
 * with its exception. Device ids land in RequestData's static map by host, so that test's steps
 * must run in their written order.
 */
package com.cyreno.mwx2.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyreno.mwx2.MWXErrorCode;
import com.cyreno.mwx2.internal.util.MWXContextualParamsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;

@RunWith(RobolectricTestRunner.class)
public class DefaultRequestHandlerGetTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets a fresh handler, while
     * RequestData's device-id map is static and outlives it.
     */
    private final DefaultRequestHandler handler = new DefaultRequestHandler(
            new AdRequestUrlBuilder() {}, new AdResponseHandler() {}, MWXContextualParamsUtil.AdType.BANNER);
    private RequestData requestData;
    private TestAdServer server;

    @Before
    public void setUp() throws Exception {
        requestData = new RequestData(RuntimeEnvironment.getApplication(), "TestAgent/1.0");
        server = new TestAdServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void getReturnsTheParsedAd() {
        server.headers.put("X-Adtype", "rewarded_video");
        server.headers.put("X-Clickthrough", "click");
        server.headers.put("X-Imptracker", "imp");
        server.headers.put("X-MWX-Tracker", "track");
        server.headers.put("X-Failurl", "fail");
        server.headers.put("X-AdTimeout", "30");
        server.headers.put("X-Custom-Event-Class-Name", "vungle");
        server.headers.put("X-Custom-Event-Class-Data", "{\"k\":1}");
        server.headers.put("X-CreativeId", "creative-7");
        server.headers.put("x-rewarded-currencies", "coins:5");
        server.headers.put("MWX-Native-Browser-Click", "0");
        server.headers.put("X-MWX-Enable-Om-Viewability", "1");
        server.headers.put("X-MWX-Om-Vendor-Values", "vendor=a");
        server.headers.put("X-Precacherequired", "1");
        server.headers.put("X-Vastvideoplayer", "true");
        // Each of the 3000 euro signs takes three bytes in UTF-8, so a wrong charset or a
        // character split at a read boundary would change the expected text.
        String ad = "<ad>" + "\u20ac".repeat(3000) + "</ad>";
        // Leading spaces and a trailing newline around the ad must be stripped, since the
        // assertion compares against the bare ad.
        server.body = "  " + ad + "\n";

        AdResponse response = handler.httpGet(requestData, server.url());

        assertEquals("GET", server.method);
        assertEquals("TestAgent/1.0", server.userAgent);
        assertNull(response.getErrorCode());
        assertEquals(ad, response.getResponse());
        assertTrue(response.isRewardedVideo());
        assertEquals("rewarded_video", response.getAdType());
        assertEquals("click", response.getClickTrackingUrl());
        assertEquals("imp", response.getImpressionTrackingUrl());
        assertEquals("track", response.getMWX2TrackerUrl());
        assertEquals("fail", response.getMWX2FailUrl());
        assertEquals("30", response.getMWX2AdTimeout());
        assertTrue(response.isVungleAd());
        assertEquals("{\"k\":1}", response.getCustomData());
        assertEquals("creative-7", response.getCreativeId());
        assertEquals("coins:5", response.getRewardedCurrencyData());
        assertEquals("0", response.getMWXNativeBrowserClick());
        assertEquals("1", response.getMWX2EnableOMViewability());
        assertTrue(response.isOMEnabled());
        assertEquals("vendor=a", response.getOMVendorValues());
        assertTrue(response.isPrecacheRequired());
        // Only the exact value "1" turns a flag on.
        assertFalse(response.isVASTVideoPlayer());
    }

    @Test
    public void clearNoContentAndEmptyBodyGiveNoFill() {
        // A non-empty body does not help: the clear ad type alone makes it NO_FILL.
        server.headers.put("X-Adtype", "clear");
        server.body = "<ad/>";
        assertEquals(MWXErrorCode.NO_FILL, handler.httpGet(requestData, server.url()).getErrorCode());

        // The map persists across requests on this server, so the clear header must go before the
        // status checks.
        server.headers.clear();
        // With an empty body the server sends length -1, meaning no body at all, which a 204
        // requires.
        server.status = 204;
        server.body = "";
        assertEquals(MWXErrorCode.NO_FILL, handler.httpGet(requestData, server.url()).getErrorCode());

        server.status = 200;
        assertEquals(MWXErrorCode.NO_FILL, handler.httpGet(requestData, server.url()).getErrorCode());

        server.body = " \n \n";
        assertEquals(MWXErrorCode.NO_FILL, handler.httpGet(requestData, server.url()).getErrorCode());
    }

    @Test
    public void otherStatusAndAnUnreadableBodyGiveServerError() {
        server.status = 500;
        server.body = "<ad/>";
        assertEquals(MWXErrorCode.SERVER_ERROR, handler.httpGet(requestData, server.url()).getErrorCode());

        server.status = 200;
        // Declaring chunked encoding over a body that is not chunk-framed makes the client fail
        // while reading it, and that read failure must give SERVER_ERROR rather than
        // INTERNAL_ERROR.
        server.headers.put("Transfer-Encoding", "chunked");
        server.body = "<ad/>\r\n";
        assertEquals(MWXErrorCode.SERVER_ERROR, handler.httpGet(requestData, server.url()).getErrorCode());
    }

    @Test
    public void unreachableServerGivesInternalErrorWithTheException() {
        // Stopping first leaves the port closed, so the connect is refused and the
        // ConnectException checked below is raised.
        server.close();

        AdResponse response = handler.httpGet(requestData, server.url());

        assertEquals(MWXErrorCode.INTERNAL_ERROR, response.getErrorCode());
        assertTrue(response.getException() instanceof ConnectException);
    }

    @Test
    public void deviceIdIsKeptPerHostOnlyFromANonEmptyHeader() {
        server.headers.put("X-MWX-DEVICE-ID", "device-get");
        handler.httpGet(requestData, server.url());
        // The key is the host text of the URL, 127.0.0.1.
        assertEquals("device-get", RequestData.getMWXID("127.0.0.1"));

        server.headers.put("X-MWX-DEVICE-ID", "");
        // An empty header must not overwrite the stored id.
        handler.httpGet(requestData, server.url());
        assertEquals("device-get", RequestData.getMWXID("127.0.0.1"));

        server.headers.put("X-MWX-DEVICE-ID", "device-post");
        handler.httpPost(requestData, server.url());
        assertEquals("device-post", RequestData.getMWXID("127.0.0.1"));
        // The host is matched as written, so localhost stays unset though it names the same
        // machine; this relies on no other test storing under localhost.
        assertNull(RequestData.getMWXID("localhost"));
    }
}
