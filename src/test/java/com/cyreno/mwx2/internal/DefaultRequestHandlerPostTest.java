/*
 * Drives POST requests through an interstitial-format handler and checks both the JSON body the
 * local server received and the parsed answer. Robolectric shadows and config qualifiers set each
 * device reading to a known value, so every field of the body's ext object can be compared with
 * it. The session counters are static and shared by the whole run, so the tests compare
 * differences from readings taken first. Further tests cover when the network objects appear, the
 * UTC offset text and the error codes.
 */
package com.cyreno.mwx2.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.cyreno.mwx2.internal.util.MWXContextualParamsUtil.*;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;

import com.cyreno.mwx2.MWXErrorCode;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DefaultRequestHandlerPostTest {

    /**
     * Because this handler is for INTERSTITIAL, only that format's counters should show in the
     * body.
     */
    private final DefaultRequestHandler handler = new DefaultRequestHandler(
            new AdRequestUrlBuilder() {}, new AdResponseHandler() {}, AdType.INTERSTITIAL);
    /**
     * Saved because one test changes the JVM-wide default time zone; tearDown puts it back so
     * later tests see the original.
     */
    private final TimeZone defaultTimeZone = TimeZone.getDefault();
    private Application app;
    private RequestData requestData;
    private TestAdServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        requestData = new RequestData(app, "TestAgent/1.0");
        server = new TestAdServer();
        // Every POST gets an ad by default, so tests that only look at the request body still get
        // a parsed answer.
        server.body = "<ad/>";
    }

    @After
    public void tearDown() {
        server.close();
        TimeZone.setDefault(defaultTimeZone);
    }

    private JSONObject post() throws Exception {
        handler.httpPost(requestData, server.url());
        return new JSONObject(server.requestBody);
    }

    /**
     * Sets a French locale and night mode, which the body must report as inputlanguage ["fr"] and
     * darkmode true.
     */
    @Test
    @Config(qualifiers = "fr-rFR-night")
    public void postSendsTheDeviceContextAndReturnsTheParsedAd() throws Exception {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        audioManager.setWiredHeadsetOn(true);
        BatteryManager batteryManager = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        shadowOf(batteryManager).setIsCharging(true);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        // The stats are 100 total, 20 free and 10 available blocks; diskspace must match the 10
        // available ones, not the 20 free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        // Read before adding, since the static counters may already hold counts from earlier
        // tests.
        int clicks = getClickCount(AdType.INTERSTITIAL);
        int depth = getImpDepth(AdType.INTERSTITIAL);
        addImpression(AdType.INTERSTITIAL);
        addImpression(AdType.INTERSTITIAL);
        // With a starting depth d this click lands at depth d+2, so lastclick becomes d+2 and
        // clickrate grows by one; the next impression takes impdepth to d+3.
        addClick(AdType.INTERSTITIAL);
        addImpression(AdType.INTERSTITIAL);
        // Another format's counters stay out of this handler's body.
        addImpression(AdType.BANNER);
        addClick(AdType.BANNER);
        // The session started with the class's first use; advancing the test clock by 90 s must
        // make sessionduration exactly session + 90, which needs the clock not to move by itself
        // between the two readings.
        long session = getSessionDuration();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(90));

        AdResponse response = handler.httpPost(requestData, server.url());
        JSONObject body = new JSONObject(server.requestBody);
        JSONObject ext = body.getJSONObject("ext");

        assertEquals("<ad/>", response.getResponse());
        assertEquals(Build.VERSION.RELEASE, body.getString("osver"));
        // Pinned to 35, so the test depends on the SDK level Robolectric runs it at.
        assertEquals(35, ext.getInt("apilevel"));
        assertEquals(Build.MODEL, ext.getString("devicename"));
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, ext.getLong("totaldisk"));
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, ext.getLong("diskspace"));
        assertTrue(ext.getBoolean("headset"));
        assertEquals(42.0, ext.getDouble("batterylevel"), 0);
        assertTrue(ext.getBoolean("charging"));
        assertTrue(ext.getBoolean("batterysaver"));
        assertTrue(ext.getBoolean("darkmode"));
        assertEquals(session + 90, ext.getLong("sessionduration"));
        assertEquals("native", ext.getString("fmwname"));
        assertEquals(clicks + 1, ext.getInt("clickrate"));
        assertEquals(depth + 2, ext.getInt("lastclick"));
        assertEquals(depth + 3, ext.getInt("impdepth"));
        assertTrue(ext.getBoolean("airplane"));
        assertTrue(ext.getBoolean("dnd"));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, ext.getInt("ringmute"));
        assertEquals("[\"fr\"]", ext.getJSONArray("inputlanguage").toString());
    }

    @Test
    public void networkObjectsAreSentOnlyWithTheirToken() throws Exception {
        handler.setUnityToken("u-token");
        handler.setUnityPlacement("u-place");
        handler.setVungleAppID("v-app");
        JSONObject body = post();
        assertEquals("u-token", body.getJSONObject("unity").getString("token"));
        assertEquals("u-place", body.getJSONObject("unity").getString("placementid"));
        assertFalse(body.getJSONObject("unity").has("appid"));
        // With no Vungle token the whole vungle object is left out, even though its app id is set.
        assertFalse(body.has("vungle"));

        handler.setVungleToken("v-token");
        // Setting the token later is enough: the app id set earlier is still sent, as the handler
        // keeps these values between requests.
        assertEquals("v-app", post().getJSONObject("vungle").getString("appid"));
    }

    @Test
    public void utcOffsetIsSignedWholeMinutes() throws Exception {
        // The offset is in minutes with an explicit sign: GMT-05:00 gives -300 and GMT+05:30 gives
        // +330, not a fraction of hours.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        assertEquals("-300", post().getString("utcoffset"));
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        assertEquals("+330", post().getString("utcoffset"));
    }

    @Test
    public void answersOtherThanAnAdGiveErrors() {
        server.status = 204;
        server.body = "";
        assertEquals(MWXErrorCode.NO_FILL, handler.httpPost(requestData, server.url()).getErrorCode());
        server.status = 200;
        server.body = "<ad/>";
        server.headers.put("X-Adtype", "clear");
        assertEquals(MWXErrorCode.NO_FILL, handler.httpPost(requestData, server.url()).getErrorCode());
        server.headers.clear();
        server.status = 500;
        assertEquals(MWXErrorCode.SERVER_ERROR, handler.httpPost(requestData, server.url()).getErrorCode());
        // A POST to a closed server gives SERVER_ERROR, where the GET test expects INTERNAL_ERROR
        // for the same case.
        server.close();
        assertEquals(MWXErrorCode.SERVER_ERROR, handler.httpPost(requestData, server.url()).getErrorCode());
    }
}
