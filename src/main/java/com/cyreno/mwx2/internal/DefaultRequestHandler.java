/*
 * Sends an ad request to the server, either as a plain GET or as a POST with a JSON body
 * describing the device, and turns the HTTP answer into a DefaultAdResponse. Both paths open a
 * connection and pass any X-MWX-DEVICE-ID header to RequestData with the host. They map an
 * X-Adtype of "clear" or an HTTP 204 to NO_FILL and mark rewarded video, then hand the connection
 * to processResponse, which copies headers and body onto the response. The adType is fixed by the
 * constructor; the Unity and Vungle fields must be set through their setters before httpPost to be
 * sent. Caught failures come back as error codes on the returned response.
 */
package com.cyreno.mwx2.internal;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.cyreno.mwx2.MWXErrorCode;
import com.cyreno.mwx2.internal.util.HttpUtil;
import com.cyreno.mwx2.internal.util.MWXContextualParamsUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The two entry points fail differently: httpGet keeps the caught exception on the response and
 * reports INTERNAL_ERROR, while httpPost only prints the stack trace and reports SERVER_ERROR, so
 * a stored exception is only ever available from the GET path.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class DefaultRequestHandler extends AdRequestHandler {

    /**
     * Used only by httpPost, where it selects which per-type counters (click count, last click,
     * impression depth) go into the "ext" object.
     */
    private MWXContextualParamsUtil.AdType adType;

    public DefaultRequestHandler(AdRequestUrlBuilder requestUrlBuilder, AdResponseHandler responseHandler, MWXContextualParamsUtil.AdType adType) {
        super(requestUrlBuilder, responseHandler);
        this.adType = adType;
    }

    /**
     * Sent only by httpPost and only when the token is non-null; org.json drops a key whose value
     * is null, so an unset app ID or placement just leaves that field out of the "unity" object.
     */
    private String unityToken;
    private String unityAppID;
    private String unityPlacement;

    public void setUnityToken(String token) {
        this.unityToken = token;
    }

    public void setUnityAppID(String appID) {
        this.unityAppID = appID;
    }

    public void setUnityPlacement(String placement) {
        this.unityPlacement = placement;
    }

    /**
     * Follows the same rule as the Unity values, ending up in a separate "vungle" object when the
     * token is non-null.
     */
    private String vungleToken;
    private String vungleAppID;
    private String vunglePlacement;

    public void setVungleToken(String token) {
        this.vungleToken = token;
    }

    public void setVungleAppID(String appID) {
        this.vungleAppID = appID;
    }

    public void setVunglePlacement(String placement) {
        this.vunglePlacement = placement;
    }

    @Override
    public AdResponse httpGet(RequestData requestData, String postUrl) {
        // Declared outside the try so the finally block can disconnect it; it stays null if
        // opening fails, hence the null check there.
        HttpURLConnection urlConnection = null;
        String responseHeaderAdType = null;

        boolean isRewardedVideo;

        // Created before the try so every exit, the catch included, returns this same object with
        // its URL already set.
        DefaultAdResponse adResponse = new DefaultAdResponse();

        try {
            adResponse.setUrl(postUrl);

            /*
             * Open connection
             */
            urlConnection = HttpUtil.getHttpUrlConnection(postUrl, requestData.getUserAgent());
            // If the connection has not been made yet, reading a header performs the request, so a
            // network failure can surface here as an exception.
            responseHeaderAdType = urlConnection.getHeaderField("X-Adtype");

            // The host comes from the connection's URL after any redirects, which may differ from
            // the host in postUrl; an empty header is ignored.
            String responseHeaderMWXID = urlConnection.getHeaderField("X-MWX-DEVICE-ID");
            if (responseHeaderMWXID != null && responseHeaderMWXID.length() > 0)
                RequestData.storeMWXID(urlConnection.getURL().getHost(), responseHeaderMWXID);

            // An explicit "clear" ad type or a 204 both mean there is no ad, and no body is read.
            // Other non-200 codes are not rejected here; processResponse turns them into
            // SERVER_ERROR.
            if ((responseHeaderAdType != null && responseHeaderAdType.equals("clear")) ||
                    urlConnection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                adResponse.setErrorCode(MWXErrorCode.NO_FILL);

                return adResponse;
            }

            // Only the exact lowercase value "rewarded_video" sets the flag; processResponse later
            // stores the same header value as the ad type.
            isRewardedVideo = responseHeaderAdType != null && responseHeaderAdType.equals("rewarded_video");
            if (isRewardedVideo)
                adResponse.setRewardedVideo(true);

            // processResponse runs inside the try, so the body is read completely before the
            // finally block disconnects.
            return processResponse(urlConnection, adResponse, responseHeaderAdType);

        } catch (final Exception e) {
            adResponse.setException(e);
            adResponse.setErrorCode(MWXErrorCode.INTERNAL_ERROR);

            return adResponse;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    public AdResponse httpPost(RequestData requestData, String postUrl) {
        HttpURLConnection urlConnection = null;
        String responseHeaderAdType = null;

        boolean isRewardedVideo;

        DefaultAdResponse adResponse = new DefaultAdResponse();

        try {

            adResponse.setUrl(postUrl);

            // The body has top-level "osver", "utcoffset" and "ext", plus optional "unity" and
            // "vungle" objects; "ext" carries device state read through the request's context and
            // counters for this handler's adType.
            JSONObject jsonRequest = new JSONObject();
            JSONObject jsonExt = new JSONObject();
            int jsonApiLevel = Build.VERSION.SDK_INT;
            String jsonDeviceName = Build.MODEL;
            long jsonTotalDisk = MWXContextualParamsUtil.getTotalInternalMemorySize();
            long jsonDiskSpace = MWXContextualParamsUtil.getAvailableInternalMemorySize();
            boolean jsonHeadset = MWXContextualParamsUtil.isHeadsetPluggedIn(requestData.getContext());
            float jsonBatteryLevel = MWXContextualParamsUtil.getBatteryPercentage(requestData.getContext());
            boolean jsonCharging = MWXContextualParamsUtil.isDeviceCharging(requestData.getContext());
            boolean jsonBatterySaver = MWXContextualParamsUtil.isDeviceInPowerSaveMode(requestData.getContext());
            boolean jsonDarkMode = MWXContextualParamsUtil.isDeviceNightModeEnabled(requestData.getContext());
            long jsonSessionDuration = MWXContextualParamsUtil.getSessionDuration();
            // The framework name is "unity" when MWXContextualParamsUtil reports a Unity host,
            // otherwise "native".
            String jsonFMWName = (MWXContextualParamsUtil.isUnity()) ? "unity" : "native";
            int jsonClickRate = MWXContextualParamsUtil.getClickCount(adType);
            int jsonLastClick = MWXContextualParamsUtil.getLastClicked(adType);
            int jsonImpDepth = MWXContextualParamsUtil.getImpDepth(adType);
            boolean jsonAirplane = MWXContextualParamsUtil.isInAirplaneMode(requestData.getContext());
            boolean jsonDND = MWXContextualParamsUtil.isInDoNotDisturbMode(requestData.getContext());
            int jsonRingMute = MWXContextualParamsUtil.getRingMuteStatus(requestData.getContext());

            JSONArray array = new JSONArray();

            // Uses the system configuration rather than the app's, so this is the device's
            // language preference list in order. Only the language part is kept, lowercased, so
            // "en-US" then "en-GB" yields ["en", "en"] with the duplicate kept.
            LocaleListCompat localeListCompat = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());

            for (int i = 0; i < localeListCompat.size(); i++) {
                Locale locale = localeListCompat.get(i);
                array.put(locale.getLanguage().toLowerCase());
            }

            jsonExt.put("apilevel", jsonApiLevel)
                    .put("devicename", jsonDeviceName)
                    .put("totaldisk", jsonTotalDisk)
                    .put("diskspace", jsonDiskSpace)
                    .put("headset", jsonHeadset)
                    .put("batterylevel", jsonBatteryLevel)
                    .put("charging", jsonCharging)
                    .put("batterysaver", jsonBatterySaver)
                    .put("darkmode", jsonDarkMode)
                    .put("sessionduration", jsonSessionDuration)
                    .put("fmwname", jsonFMWName)
                    .put("clickrate", jsonClickRate)
                    .put("lastclick", jsonLastClick)
                    .put("impdepth", jsonImpDepth)
                    .put("airplane", jsonAirplane)
                    .put("dnd", jsonDND)
                    .put("ringmute", jsonRingMute)
                    .put("inputlanguage", array);

            /*
             * Create JSON Post field
             */
            jsonRequest.put("osver", Build.VERSION.RELEASE);

            // The offset for the current instant includes daylight saving. It is in milliseconds
            // and becomes whole minutes with a separate sign: UTC+5:30 gives 19800000 ms, 330
            // minutes, "+330"; UTC−8 gives −28800000 ms, −480, and abs then yields "-480".
            int offset = TimeZone.getDefault().getOffset((new Date()).getTime());
            String offsetSign = offset >= 0 ? "+" : "-";
            int offsetMinutes = Math.abs(offset / 60000);

            jsonRequest.put("utcoffset", offsetSign + offsetMinutes);
            jsonRequest.put("ext", jsonExt);

            // Only a null token skips the block; an empty string still adds it.
            if (unityToken != null) {
                JSONObject jsonUnity = new JSONObject();
                jsonUnity.put("token", unityToken)
                        .put("appid", unityAppID)
                        .put("placementid", unityPlacement);

                jsonRequest.put("unity", jsonUnity);
            }

            if (vungleToken != null) {
                JSONObject jsonVungle = new JSONObject();
                jsonVungle.put("token", vungleToken)
                        .put("appid", vungleAppID)
                        .put("placementid", vunglePlacement);

                jsonRequest.put("vungle", jsonVungle);
            }

            /*
             * Open connection
             */
            URL url = new URL(postUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
            urlConnection.setDoOutput(true);

            // The whole JSON is encoded as UTF-8 and written before any header or status is read,
            // because reading the response ends the output phase of an HttpURLConnection.
            OutputStream os = urlConnection.getOutputStream();
            byte[] input = jsonRequest.toString().getBytes("utf-8");
            os.write(input, 0, input.length);

            // Reading this header completes the request and reads the response headers, so the
            // device ID is stored even when the status later turns out to be an error.
            String responseHeaderMWXID = urlConnection.getHeaderField("X-MWX-DEVICE-ID");
            if (responseHeaderMWXID != null && responseHeaderMWXID.length() > 0)
                RequestData.storeMWXID(urlConnection.getURL().getHost(), responseHeaderMWXID);

            int statusCode = urlConnection.getResponseCode();
            responseHeaderAdType = urlConnection.getHeaderField("X-Adtype");

            // The no-fill check comes before the status check, so a 204 becomes NO_FILL rather
            // than SERVER_ERROR.
            if ((responseHeaderAdType != null && responseHeaderAdType.equals("clear")) ||
                    statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                adResponse.setErrorCode(MWXErrorCode.NO_FILL);

                return adResponse;
            }

            // Any other non-200 status is logged and reported as SERVER_ERROR without reading the
            // body.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                Log.e("MWX2", "http response code =" + statusCode);
                adResponse.setErrorCode(MWXErrorCode.SERVER_ERROR);

                return adResponse;
            }

            isRewardedVideo = responseHeaderAdType != null && responseHeaderAdType.equals("rewarded_video");
            if (isRewardedVideo)
                adResponse.setRewardedVideo(true);

            return processResponse(urlConnection, adResponse, responseHeaderAdType);

        } catch (Throwable e) {
            // Catching Throwable means failures while building the JSON, writing the body or
            // reading the answer all end as SERVER_ERROR and fall through to the final return.
            adResponse.setErrorCode(MWXErrorCode.SERVER_ERROR);
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // A failure while disconnecting is swallowed so it cannot replace the response
                // already chosen.
                try {
                    urlConnection.disconnect();
                } catch (Throwable e) {
                    //NO-OP
                }
            }
        }

        // Reached only after the catch block; every path that completes normally returns earlier.
        return adResponse;
    }

    /**
     * Reads headers and body only for a 200 with a response handler set, then copies them into
     * adResponse. Never throws: any failure is printed and gives SERVER_ERROR.
     */
    private DefaultAdResponse processResponse(HttpURLConnection urlConnection, DefaultAdResponse adResponse, String responseHeaderAdType) {
        BufferedInputStream in = null;
        String responseHeaderClickthrough = null;
        String responseHeaderImptracker = null;
        String responseHeaderTracker = null;
        String responseHeaderAdTimeout = null;
        String responseHeaderFailUrl = null;
        String responseHeaderPrecacheRequired = null;
        String responseHeaderVASTVideoPlayer = null;
        String responseHeaderCustomEventClass = null;
        String responseHeaderCustomEventClassData = null;
        String responseHeaderCreativeId = null;
        String responseHeaderMWXRewardedCurrency = null;
        String responseHeaderMWXNativeBrowserClick = null;

        boolean isFacebook = false;
        boolean isUnity = false;
        boolean isVungle = false;

        String omEnabled = null;
        String omVendorValues = null;

        try {
            // A 200 without a response handler leaves adResponse as it is, with no error code set
            // here.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK && getResponseHandler() != null) {

                responseHeaderClickthrough = urlConnection.getHeaderField("X-Clickthrough");
                responseHeaderImptracker = urlConnection.getHeaderField("X-Imptracker");
                responseHeaderTracker = urlConnection.getHeaderField("X-MWX-Tracker");
                responseHeaderFailUrl = urlConnection.getHeaderField("X-Failurl");
                responseHeaderAdTimeout = urlConnection.getHeaderField("X-AdTimeout");
                responseHeaderPrecacheRequired = urlConnection.getHeaderField("X-Precacherequired");
                responseHeaderVASTVideoPlayer = urlConnection.getHeaderField("X-Vastvideoplayer");
                responseHeaderCustomEventClass = urlConnection.getHeaderField("X-Custom-Event-Class-Name");
                responseHeaderCustomEventClassData = urlConnection.getHeaderField("X-Custom-Event-Class-Data");
                responseHeaderCreativeId = urlConnection.getHeaderField("X-CreativeId");
                responseHeaderMWXRewardedCurrency = urlConnection.getHeaderField("x-rewarded-currencies");
                responseHeaderMWXNativeBrowserClick = urlConnection.getHeaderField("MWX-Native-Browser-Click");

                // isFacebook matches either of two fully qualified class names, while isUnity and
                // isVungle need the exact lowercase values "unity" or "vungle"; without this
                // header all three stay false.
                if (responseHeaderCustomEventClass != null) {
                    isFacebook = responseHeaderCustomEventClass.equals("com.cyreno.mwx.FacebookInterstitial") ||
                            responseHeaderCustomEventClass.equals("com.mopub.mobileads.FacebookInterstitial");

                    isUnity = responseHeaderCustomEventClass.equals("unity");
                    isVungle = responseHeaderCustomEventClass.equals("vungle");
                }

                omEnabled = urlConnection.getHeaderField("X-MWX-Enable-Om-Viewability");
                omVendorValues = urlConnection.getHeaderField("X-MWX-Om-Vendor-Values");

                final ByteArrayOutputStream httpResponseBytes = new ByteArrayOutputStream();
                final byte[] responseBuffer = new byte[8092];

                in = new BufferedInputStream(urlConnection.getInputStream());
                // Reads until end of stream, then decodes the whole body as UTF-8 once, so that no
                // character is split between two reads.
                for (int bytesRead; (bytesRead = in.read(responseBuffer)) != -1; ) {
                    if (bytesRead > 0)
                        httpResponseBytes.write(responseBuffer, 0, bytesRead);
                }
                final String httpResponseString = httpResponseBytes.toString("utf-8").trim();

                // Emptiness is tested after trimming, so a body of only whitespace gives NO_FILL.
                if (httpResponseString.isEmpty()) {
                    adResponse.setErrorCode(MWXErrorCode.NO_FILL);
                } else {
                    // Header values are copied unchanged, null included when a header is absent;
                    // only the three flags below are turned into booleans.
                    adResponse.setResponse(httpResponseString);
                    adResponse.setClickTrackingUrl(responseHeaderClickthrough);
                    adResponse.setImpressionTrackingUrl(responseHeaderImptracker);
                    adResponse.setMWX2TrackerUrl(responseHeaderTracker);
                    adResponse.setMWX2FailUrl(responseHeaderFailUrl);
                    adResponse.setMWX2AdTimeout(responseHeaderAdTimeout);
                    adResponse.setAdType(responseHeaderAdType);
                    adResponse.setFANAd(isFacebook);
                    adResponse.setUnityAd(isUnity);
                    adResponse.setVungleAd(isVungle);
                    adResponse.setCustomData(responseHeaderCustomEventClassData);
                    adResponse.setCreativeId(responseHeaderCreativeId);
                    adResponse.setRewardedCurrencyData(responseHeaderMWXRewardedCurrency);
                    adResponse.setMWXNativeBrowserClick(responseHeaderMWXNativeBrowserClick);
                    adResponse.setMWX2EnableOMViewability(omEnabled);
                    adResponse.setMWX2OMVendorValues(omVendorValues);

                    // Only the exact string "1" turns a flag on; null, "true" or "0" all give
                    // false. The OM, precache and VAST video player headers follow this same rule.
                    if (omEnabled != null && omEnabled.equals("1"))
                        adResponse.setOMEnabled(true);
                    else
                        adResponse.setOMEnabled(false);

                    adResponse.setOMVendorValues(omVendorValues);

                    if (responseHeaderPrecacheRequired != null && responseHeaderPrecacheRequired.equals("1"))
                        adResponse.setPrecacheRequired(true);
                    else
                        adResponse.setPrecacheRequired(false);

                    if (responseHeaderVASTVideoPlayer != null && responseHeaderVASTVideoPlayer.equals("1"))
                        adResponse.setVASTVideoPlayer(true);
                    else
                        adResponse.setVASTVideoPlayer(false);
                }
            } else if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Reached from httpGet for a non-200 status, since httpGet does not filter those;
                // httpPost has already returned for them.
                adResponse.setErrorCode(MWXErrorCode.SERVER_ERROR);
            }
        } catch (Throwable e) {
            // A failure while reading the answer gives SERVER_ERROR, not an empty success.
            adResponse.setErrorCode(MWXErrorCode.SERVER_ERROR);
            e.printStackTrace();
        } finally {
            // Only the input stream is closed here; the connection is disconnected by the caller's
            // finally block.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return adResponse;
    }
}
