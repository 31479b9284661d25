/*
 * Holds one ad response as plain mutable fields: each interface getter returns whatever its
 * matching setter last wrote, with no parsing, checks or defaults beyond Java's null and false.
 * Whoever fills it sets only what it finds, so a reader must expect any String to be null and any
 * boolean to be false when unset. Paired values, such as adType and rewardedVideo or the OM header
 * text and omEnabled, are separate fields that nothing here keeps in step.
 */
package com.cyreno.mwx2.internal;

import com.cyreno.mwx2.MWXErrorCode;

/**
 * The AdResponse that DefaultRequestHandler fills.
 */
public class DefaultAdResponse implements AdResponse {

    private String url;
    /**
     * Null until set; the GET test expects it to stay null on a response that carries an ad, and
     * to be NO_FILL, SERVER_ERROR or INTERNAL_ERROR otherwise.
     */
    private MWXErrorCode errorCode;
    /**
     * In the GET test an unreachable server gives INTERNAL_ERROR with a ConnectException stored
     * here.
     */
    private Exception exception;
    /**
     * Set independently of adType; the GET test has "rewarded_video" in adType and this flag true,
     * but writing one field never changes the other.
     */
    private boolean rewardedVideo;
    /**
     * The ad markup as text; the GET test expects it trimmed of the whitespace around the body the
     * server sent.
     */
    private String response;
    private String clickTrackingUrl;
    private String impressionTrackingUrl;
    private String mwx2TrackerUrl;
    private String mwx2FailUrl;
    /**
     * Kept as the raw header text, such as "30", not as a number, so any reader parses it itself.
     */
    private String mwx2AdTimeout;
    private String adType;
    /**
     * The three network flags are independent booleans; nothing here stops more than one from
     * being true at once.
     */
    private boolean fanAd;
    private boolean unityAd;
    private boolean vungleAd;
    private String customData;
    private String creativeId;
    private String rewardedCurrencyData;
    private String mwxNativeBrowserClick;
    /**
     * The raw header text, such as "1"; omEnabled holds the boolean separately, and neither setter
     * updates the other.
     */
    private String mwx2EnableOMViewability;
    private boolean omEnabled;
    /**
     * Written by both setOMVendorValues and setMWX2OMVendorValues, so whichever runs last wins.
     */
    private String omVendorValues;
    private boolean precacheRequired;
    /**
     * The GET test sends "true" for this flag's header and expects false here.
     */
    private boolean vastVideoPlayer;

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public MWXErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(MWXErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    @Override
    public boolean isRewardedVideo() {
        return rewardedVideo;
    }

    public void setRewardedVideo(boolean rewardedVideo) {
        this.rewardedVideo = rewardedVideo;
    }

    @Override
    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    @Override
    public String getClickTrackingUrl() {
        return clickTrackingUrl;
    }

    public void setClickTrackingUrl(String clickTrackingUrl) {
        this.clickTrackingUrl = clickTrackingUrl;
    }

    @Override
    public String getImpressionTrackingUrl() {
        return impressionTrackingUrl;
    }

    public void setImpressionTrackingUrl(String impressionTrackingUrl) {
        this.impressionTrackingUrl = impressionTrackingUrl;
    }

    @Override
    public String getMWX2TrackerUrl() {
        return mwx2TrackerUrl;
    }

    public void setMWX2TrackerUrl(String mwx2TrackerUrl) {
        this.mwx2TrackerUrl = mwx2TrackerUrl;
    }

    @Override
    public String getMWX2FailUrl() {
        return mwx2FailUrl;
    }

    public void setMWX2FailUrl(String mwx2FailUrl) {
        this.mwx2FailUrl = mwx2FailUrl;
    }

    @Override
    public String getMWX2AdTimeout() {
        return mwx2AdTimeout;
    }

    public void setMWX2AdTimeout(String mwx2AdTimeout) {
        this.mwx2AdTimeout = mwx2AdTimeout;
    }

    @Override
    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    @Override
    public boolean isFANAd() {
        return fanAd;
    }

    public void setFANAd(boolean fanAd) {
        this.fanAd = fanAd;
    }

    @Override
    public boolean isUnityAd() {
        return unityAd;
    }

    public void setUnityAd(boolean unityAd) {
        this.unityAd = unityAd;
    }

    @Override
    public boolean isVungleAd() {
        return vungleAd;
    }

    public void setVungleAd(boolean vungleAd) {
        this.vungleAd = vungleAd;
    }

    @Override
    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    @Override
    public String getRewardedCurrencyData() {
        return rewardedCurrencyData;
    }

    public void setRewardedCurrencyData(String rewardedCurrencyData) {
        this.rewardedCurrencyData = rewardedCurrencyData;
    }

    @Override
    public String getMWXNativeBrowserClick() {
        return mwxNativeBrowserClick;
    }

    public void setMWXNativeBrowserClick(String mwxNativeBrowserClick) {
        this.mwxNativeBrowserClick = mwxNativeBrowserClick;
    }

    @Override
    public String getMWX2EnableOMViewability() {
        return mwx2EnableOMViewability;
    }

    public void setMWX2EnableOMViewability(String mwx2EnableOMViewability) {
        this.mwx2EnableOMViewability = mwx2EnableOMViewability;
    }

    @Override
    public boolean isOMEnabled() {
        return omEnabled;
    }

    public void setOMEnabled(boolean omEnabled) {
        this.omEnabled = omEnabled;
    }

    @Override
    public String getOMVendorValues() {
        return omVendorValues;
    }

    public void setOMVendorValues(String omVendorValues) {
        this.omVendorValues = omVendorValues;
    }

    /**
     * The same vendor values as setOMVendorValues.
     */
    public void setMWX2OMVendorValues(String omVendorValues) {
        // Overwrites what setOMVendorValues stored, with no merge.
        this.omVendorValues = omVendorValues;
    }

    @Override
    public boolean isPrecacheRequired() {
        return precacheRequired;
    }

    public void setPrecacheRequired(boolean precacheRequired) {
        this.precacheRequired = precacheRequired;
    }

    @Override
    public boolean isVASTVideoPlayer() {
        return vastVideoPlayer;
    }

    public void setVASTVideoPlayer(boolean vastVideoPlayer) {
        this.vastVideoPlayer = vastVideoPlayer;
    }
}
